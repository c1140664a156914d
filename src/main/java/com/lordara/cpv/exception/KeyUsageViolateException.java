package com.lordara.cpv.exception;

/**
 * An issuing certificate's key usage does not allow keyCertSign.
 */
public class KeyUsageViolateException extends PathValidateException {

	public KeyUsageViolateException(String msg) {
		// Catching PathValidateException also catches this.
		super(msg);
	}
}
