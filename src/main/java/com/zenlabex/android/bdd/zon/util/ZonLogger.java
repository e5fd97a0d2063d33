/*
 * Static logging entry points taking a tag, a format and arguments; each body is empty, so calls
 * have no effect.
 */
package com.zenlabex.android.bdd.zon.util;

public class ZonLogger {

	private static final String TAG = ZonLogger.class.getSimpleName();
	
	public static void logDebug(String tag, String format, Object... args) {
	}

	public static void logError(String tag, String format, Object... args) {
	}	

	public static void logVerbose(String tag, String format, Object... args) {
	}
}
