package com.lordara.cpv.util;

/**
 * Debug switch of the path validation and CRL code: on when the system property
 * "com.lordara.cpv.debug" is "true".
 */
public class Debug {

	/**
	 * Read on every call, so setting the property at run time takes effect; any value other than
	 * "true", in any case, means off.
	 */
	public static boolean isDebug() {
		return Boolean.getBoolean("com.lordara.cpv.debug");
	}

	/**
	 * Exceptions that the code handles itself are printed only in debug mode.
	 */
	public static void handleException(Exception e) {
		if (isDebug())
			e.printStackTrace();
	}
}
