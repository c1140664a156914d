/*
 * Carries KCDSA domain parameters p, q and g, plus optional generation values j, seed and count,
 * as an AlgorithmParameterSpec that also answers the KCDSAParams getters. Every value is stored
 * and returned as given.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.provider.crypto.interfaces.KCDSAParams;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

public class KCDSAParameterSpec implements AlgorithmParameterSpec, KCDSAParams {
	private BigInteger p;
	private BigInteger q;
	private BigInteger g;
	private BigInteger j;
	private byte[] seed;
	private int count;

	public KCDSAParameterSpec(BigInteger p, BigInteger q, BigInteger g) {
		// The short form leaves j and seed null and count at -1.
		this(p, q, g, null, null, -1);
	}

	public KCDSAParameterSpec(BigInteger p, BigInteger q, BigInteger g,
			BigInteger j, byte[] seed, int count) {
		this.p = p;
		this.q = q;
		this.g = g;
		this.j = j;
		this.seed = seed;
		this.count = count;
	}

	public BigInteger getP() {
		return p;
	}

	public BigInteger getQ() {
		return q;
	}

	public BigInteger getG() {
		return g;
	}

	public BigInteger getJ() {
		return j;
	}

	public byte[] getSeed() {
		return seed;
	}

	public int getCount() {
		return count;
	}
}
