package com.lordara.cpv.crl.manager;

/**
 * A CRL could not be got from the store or its distribution points, or base and delta CRL do
 * not fit together.
 */
public class CRLManagerException extends Exception {

	public CRLManagerException(String msg) {
		super(msg);
	}

	public CRLManagerException(Exception e) {
		// The detail message becomes the cause's toString().
		super(e);
	}
}
