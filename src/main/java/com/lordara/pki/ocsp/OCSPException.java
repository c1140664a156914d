/*
 * Exception for OCSP operations that carries a message and an optional error code; only the
 * two-argument constructor sets the code, so getErrorCode otherwise returns null.
 */
package com.lordara.pki.ocsp;

/**
 * An exception of <code>OCSP</code> classes.
 *
 *
 * @see com.lordara.pki.ocsp.BasicResponse
 *
 */

public class OCSPException extends Exception {

	private String code;

	public OCSPException() {
		super();
	}

	public OCSPException( String msg ) {
		super( msg );
	}

	public OCSPException( String code, String msg ) {
		super( msg );
		this.code = code;
	}

	public OCSPException( Exception ex ) {
		// Only the wrapped exception's toString text becomes the message; the exception itself is
		// not kept as the cause.
		super( ex.toString() );
	}

	public String getErrorCode() {
		return code;
	}
}
