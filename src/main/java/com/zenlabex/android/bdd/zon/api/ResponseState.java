/*
 * Outcome kinds a ZonResponse can carry, from completed to each error kind.
 */
package com.zenlabex.android.bdd.zon.api;

public enum ResponseState {
		UNKNOWN,
		COMPLETED,
		INTERRUPTED,
		REQUEST_ERROR,
		CONNECTION_ERROR,
		TIMEOUT_ERROR,
		HTTP_ERROR,
		ZON_ERROR	
}
