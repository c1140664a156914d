/*
 * Subclass of javax.crypto.spec.DHPrivateKeySpec passing x, p and g through.
 */
package com.lordara.cryptox.spec;

import java.math.BigInteger;

public class DHPrivateKeySpec extends javax.crypto.spec.DHPrivateKeySpec {
	public DHPrivateKeySpec(BigInteger x, BigInteger p, BigInteger g) {
		super(x, p, g);
	}
}
