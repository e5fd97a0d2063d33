/*
 * Receives upload outcomes through onMessage, which does nothing unless a subclass overrides it.
 */
package com.zenlabex.android.bdd.contribution;

public abstract class MessageSink {
	protected void onMessage(String string) {
	}
}
