package com.lordara.provider.crypto.spec;

import java.security.spec.KeySpec;

/**
 * An RSA private key as the DER encoding of the PKCS#1 RSAPrivateKey
 * structure.
 */
public class PKCS1EncodedPrivateKeySpec implements KeySpec {
	private byte[] encoded;

	public PKCS1EncodedPrivateKeySpec(byte[] encoded) {
		// The bytes are copied in and out, so callers never share the held array; null throws.
		this.encoded = (byte[]) encoded.clone();
	}

	public byte[] getEncoded() {
		return (byte[]) encoded.clone();
	}
}
