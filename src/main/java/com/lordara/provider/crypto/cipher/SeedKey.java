/*
 * Holds a raw SEED key as a private byte array, copied on construction and again on each
 * getEncoded call, so callers never share it.
 */
package com.lordara.provider.crypto.cipher;

import javax.crypto.SecretKey;

/**
 * A SEED secret key in raw form.
 */
public class SeedKey implements SecretKey, com.lordara.cryptox.SecretKey {
	private byte[] keyBytes;

	public SeedKey(byte[] key) {
		keyBytes = (byte[]) key.clone();
	}

	public String getAlgorithm() {
		return "SEED";
	}

	public byte[] getEncoded() {
		return (byte[]) keyBytes.clone();
	}

	public String getFormat() {
		return "RAW";
	}
}
