package com.lordara.cpv.exception;

/**
 * No usable trust anchor for the path.
 */
public class InvalidTrustAnchorException extends PathValidateException {

	public InvalidTrustAnchorException(String msg) {
		// Catching PathValidateException also catches this.
		super(msg);
	}
}
