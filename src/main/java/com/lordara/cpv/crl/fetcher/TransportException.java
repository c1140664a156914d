package com.lordara.cpv.crl.fetcher;

/**
 * A CRL could not be fetched or parsed by a transporter.
 */
public class TransportException extends Exception {

	public TransportException(String msg) {
		super(msg);
	}

	public TransportException(Exception e) {
		// The detail message becomes the cause's toString().
		super(e);
	}
}
