/*
 * Subclass of javax.crypto.spec.RC2ParameterSpec, with or without an IV, passing values through.
 */
package com.lordara.cryptox.spec;

public class RC2ParameterSpec extends javax.crypto.spec.RC2ParameterSpec {
	public RC2ParameterSpec(int effectiveKeyBits) {
		super(effectiveKeyBits);
	}

	public RC2ParameterSpec(int effectiveKeyBits, byte[] iv) {
		super(effectiveKeyBits, iv);
	}
}
