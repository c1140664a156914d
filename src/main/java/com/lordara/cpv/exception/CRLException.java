package com.lordara.cpv.exception;

/**
 * Failure while getting or reading CRL information for a certificate.
 */
public class CRLException extends Exception {

	public CRLException(String msg) {
		super(msg);
	}

	public CRLException(Exception e) {
		// The detail message becomes the cause's toString().
		super(e);
	}
}
