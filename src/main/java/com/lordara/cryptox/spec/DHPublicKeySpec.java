/*
 * Subclass of javax.crypto.spec.DHPublicKeySpec passing y, p and g through.
 */
package com.lordara.cryptox.spec;

import java.math.BigInteger;

public class DHPublicKeySpec extends javax.crypto.spec.DHPublicKeySpec {
	public DHPublicKeySpec(BigInteger y, BigInteger p, BigInteger g) {
		super(y, p, g);
	}
}
