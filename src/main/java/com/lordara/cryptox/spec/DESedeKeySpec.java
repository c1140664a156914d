/*
 * Subclass of javax.crypto.spec.DESedeKeySpec; the parent throws InvalidKeyException when fewer
 * than 24 bytes follow offset.
 */
package com.lordara.cryptox.spec;

import java.security.InvalidKeyException;

public class DESedeKeySpec extends javax.crypto.spec.DESedeKeySpec {
	public DESedeKeySpec(byte[] key) throws InvalidKeyException {
		super(key);
	}

	public DESedeKeySpec(byte[] key, int offset) throws InvalidKeyException {
		super(key, offset);
	}
}
