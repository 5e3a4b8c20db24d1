package com.telsator.sharedlibrary;

/**
 * Logging for the whole app: debug messages, plain log lines and failures.
 */
public final class Log {

	private Log() {
	}

	/**
	 * Nothing here checks DigiMagSettings.DEBUG, so callers that should log only in debug builds
	 * must test the flag themselves.
	 */
	public static void debug(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void log(String tag, String message) {
		android.util.Log.i(tag, message);
	}

	/**
	 * Writes a failure.
	 */
	public static void write(String tag, String message) {
		android.util.Log.e(tag, message);
	}
}
