package com.lordara.pkix.cmp.transport;

/**
 * A framed CMP message could not be written or read.
 */
public class SessionException extends Exception {

	/**
	 * Encoding, I/O and parse failures all reach callers as this one type.
	 */
	public SessionException(String msg) {
		super(msg);
	}
}
