/*
 * Subclass of javax.crypto.NoSuchPaddingException in this package, with the same two constructors.
 */
package com.lordara.cryptox;

public class NoSuchPaddingException extends javax.crypto.NoSuchPaddingException {
	public NoSuchPaddingException() {
		super();
	}

	public NoSuchPaddingException(String msg) {
		super(msg);
	}
}
