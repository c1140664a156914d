package com.lordara.android.sfilter.core;

import java.util.Hashtable;

/**
 * User messages of S-HTTP status codes (e.g. 928, 935), set by the application.
 */
public class SHTTPStatus {
	/**
	 * Shared by all threads; Hashtable synchronizes each put and get, and a later setMessage
	 * replaces the earlier one.
	 */
	static final Hashtable<Integer, String> messages = new Hashtable<Integer, String>();

	public static void setMessage(int statusCode, String message) {
		messages.put(statusCode, message);
	}

	/** Returns the message set for the code, or null. */
	public static String getMessage(int statusCode) {
		return messages.get(statusCode);
	}
}
