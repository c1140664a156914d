/*
 * Subclass of javax.crypto.IllegalBlockSizeException, so catches of either type see it.
 */
package com.lordara.cryptox;

public class IllegalBlockSizeException extends javax.crypto.IllegalBlockSizeException {
	public IllegalBlockSizeException() {
		super();
	}

	public IllegalBlockSizeException(String msg) {
		super(msg);
	}
}
