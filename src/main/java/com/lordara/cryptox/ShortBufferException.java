/*
 * Subclass of javax.crypto.ShortBufferException, so catches of either type see it.
 */
package com.lordara.cryptox;

public class ShortBufferException extends javax.crypto.ShortBufferException {
	public ShortBufferException() {
		super();
	}

	public ShortBufferException(String msg) {
		super(msg);
	}
}
