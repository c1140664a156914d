/*
 * Subclass of javax.crypto.spec.RC5ParameterSpec; the longer constructor also passes an IV to the
 * parent.
 */
package com.lordara.cryptox.spec;

public class RC5ParameterSpec extends javax.crypto.spec.RC5ParameterSpec {
	public RC5ParameterSpec(int version, int rounds, int wordSize) {
		super(version, rounds, wordSize);
	}

	public RC5ParameterSpec(int version, int rounds, int wordSize, byte[] iv) {
		super(version, rounds, wordSize, iv);
	}
}
