package com.lordara.cpv.exception;

/**
 * The path is longer than a basicConstraints pathLen allows.
 */
public class MaxPathLengthLimitException extends PathValidateException {

	public MaxPathLengthLimitException(String msg) {
		// Catching PathValidateException also catches this.
		super(msg);
	}
}
