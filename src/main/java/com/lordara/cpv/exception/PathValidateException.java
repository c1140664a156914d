package com.lordara.cpv.exception;

/**
 * Base of every failure that certificate path validation reports.
 */
public class PathValidateException extends Exception {

	public PathValidateException(String msg) {
		super(msg);
	}

	/**
	 * Wraps a lower-level failure; the message then is the cause's toString().
	 */
	public PathValidateException(Exception e) {
		super(e);
	}
}
