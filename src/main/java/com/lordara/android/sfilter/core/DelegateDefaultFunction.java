package com.lordara.android.sfilter.core;

/**
 * Thrown by an SHTTPClient that leaves a request to the default handling instead of answering it.
 */
public class DelegateDefaultFunction extends Exception {
	/**
	 * Only the message is kept; the exception carries no cause.
	 */
	public DelegateDefaultFunction(String msg) {
		super(msg);
	}
}
