package com.lordara.cpv.exception;

/**
 * A certificate of the path is revoked.
 */
public class CertRevokedException extends PathValidateException {

	public CertRevokedException(String msg) {
		// Catching PathValidateException also catches this.
		super(msg);
	}
}
