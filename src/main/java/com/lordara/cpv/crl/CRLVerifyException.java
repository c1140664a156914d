package com.lordara.cpv.crl;

/**
 * A CRL failed verification (distribution point, expiry, issuer or signature).
 */
public class CRLVerifyException extends Exception {

	public CRLVerifyException(String msg) {
		super(msg);
	}

	public CRLVerifyException(Exception e) {
		// The detail message becomes the cause's toString().
		super(e);
	}
}
