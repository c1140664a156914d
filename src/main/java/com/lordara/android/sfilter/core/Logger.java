package com.lordara.android.sfilter.core;

import android.util.Log;

/**
 * S-Filter log: every line is written to the Android log under the given tag as "[method] message".
 */
public class Logger {
	/** Stays false: the loops of the pattern checker and the cookie reader stop at their first item when it is true. */
	public static boolean b = false;

	public static void debug(String tag, String method, String msg) {
		// debug("PKIPlugin", "init", "ok") logs "[init] ok" under the tag PKIPlugin.
		Log.d(tag, "[" + method + "] " + msg);
	}

	/**
	 * Log.d appends the stack trace of e after the message.
	 */
	public static void debug(String tag, String method, String msg, Throwable e) {
		Log.d(tag, "[" + method + "] " + msg, e);
	}

	public static void info(String tag, String method, String msg) {
		Log.i(tag, "[" + method + "] " + msg);
	}

	public static void warn(String tag, String method, String msg) {
		Log.w(tag, "[" + method + "] " + msg);
	}

	public static void error(String tag, String method, String msg) {
		Log.e(tag, "[" + method + "] " + msg);
	}

	public static void error(String tag, String method, String msg, Throwable e) {
		Log.e(tag, "[" + method + "] " + msg, e);
	}
}
