/*
 * Salt and iteration count for password-based encryption; it does not extend the javax.crypto
 * class of the same name.
 */
package com.lordara.cryptox.spec;

import java.security.spec.AlgorithmParameterSpec;

public class PBEParameterSpec implements AlgorithmParameterSpec {
	private byte[] salt;
	private int iterationCount;

	/**
	 * The salt array is kept and returned as passed, so later changes to it show through.
	 */
	public PBEParameterSpec(byte[] salt, int iterationCount) {
		this.salt = salt;
		this.iterationCount = iterationCount;
	}

	public byte[] getSalt() {
		return salt;
	}

	public int getIterationCount() {
		return iterationCount;
	}
}
