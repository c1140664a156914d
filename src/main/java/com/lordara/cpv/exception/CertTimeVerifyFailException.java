package com.lordara.cpv.exception;

/**
 * A certificate is not yet valid or has expired.
 */
public class CertTimeVerifyFailException extends PathValidateException {

	public CertTimeVerifyFailException(String msg) {
		// Catching PathValidateException also catches this.
		super(msg);
	}
}
