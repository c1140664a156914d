package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The salt of an RSASSA-PSS signature; its length is the salt length sLen.
 */
public class RSAPSSParameterSpec implements AlgorithmParameterSpec {
	private byte[] salt;

	public RSAPSSParameterSpec(byte[] salt) {
		this.salt = salt;
	}

	public byte[] getSalt() {
		return salt;
	}

	/**
	 * The salt length sLen in bytes; throws NullPointerException when the salt is null.
	 */
	public int getSize() {
		return salt.length;
	}
}
