package com.lordara.cpv.exception;

/**
 * An issuing certificate is not a CA certificate.
 */
public class NotCACertificateException extends PathValidateException {

	/**
	 * Carries a message only; unlike the base class, it has no constructor that keeps a cause.
	 */
	public NotCACertificateException(String msg) {
		super(msg);
	}
}
