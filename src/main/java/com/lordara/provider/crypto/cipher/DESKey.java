/*
 * Holds a DES key as raw bytes for both the javax.crypto and cryptox SecretKey interfaces.
 */
package com.lordara.provider.crypto.cipher;

import javax.crypto.SecretKey;

/**
 * A DES secret key in raw form.
 */
public class DESKey implements SecretKey, com.lordara.cryptox.SecretKey {
	private byte[] keyBytes;

	public DESKey(byte[] key) {
		// Copying here and in getEncoded keeps callers from changing the stored bytes.
		keyBytes = (byte[]) key.clone();
	}

	public String getAlgorithm() {
		return "DES";
	}

	public byte[] getEncoded() {
		return (byte[]) keyBytes.clone();
	}

	public String getFormat() {
		return "RAW";
	}
}
