/*
 * Subclass of javax.crypto.BadPaddingException, so catches of either type see it.
 */
package com.lordara.cryptox;

public class BadPaddingException extends javax.crypto.BadPaddingException {
	public BadPaddingException() {
		super();
	}

	public BadPaddingException(String msg) {
		super(msg);
	}
}
