/*
 * Subclass of javax.crypto.spec.DHParameterSpec; the three-argument form also passes l, the
 * private value size in bits.
 */
package com.lordara.cryptox.spec;

import java.math.BigInteger;

public class DHParameterSpec extends javax.crypto.spec.DHParameterSpec {
	public DHParameterSpec(BigInteger p, BigInteger g) {
		super(p, g);
	}

	public DHParameterSpec(BigInteger p, BigInteger g, int l) {
		super(p, g, l);
	}
}
