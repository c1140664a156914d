package com.lordara.pkix.cmp.transport;

/**
 * The peer closed the connection before a framed CMP message began.
 */
public class SessionClosedException extends SessionException {

	/**
	 * Lets a reader tell an orderly close from a broken message.
	 */
	public SessionClosedException(String msg) {
		super(msg);
	}
}
