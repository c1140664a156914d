/*
 * Holds elliptic-curve domain parameters as an AlgorithmParameterSpec, storing the given
 * BigInteger references as they are, with no checks, and exposing them through getters; the
 * prime-field subclass adds the field prime.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.provider.crypto.interfaces.ECDSAParams;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

public class ECDSAParameterSpec implements AlgorithmParameterSpec, ECDSAParams {
	/**
	 * Public, non-final and static, so one assignment changes this flag for every user in the JVM.
	 */
	public static boolean enabled = false;
	protected int version = 1;
	protected BigInteger a;
	protected BigInteger b;
	protected BigInteger seed;
	protected BigInteger gx;
	protected BigInteger gy;
	protected BigInteger order;
	protected BigInteger cofactor;

	public ECDSAParameterSpec(int version, BigInteger curveA, BigInteger curveB,
			BigInteger seed, BigInteger gx, BigInteger gy, BigInteger order,
			BigInteger cofactor) {
		this.version = version;
		this.a = curveA;
		this.b = curveB;
		this.seed = seed;
		this.gx = gx;
		this.gy = gy;
		this.order = order;
		this.cofactor = cofactor;
	}

	/**
	 * Short form: version is fixed at 1 and seed and cofactor stay null, so callers of getSeed()
	 * or getCofactor() must handle null.
	 */
	public ECDSAParameterSpec(BigInteger curveA, BigInteger curveB,
			BigInteger gx, BigInteger gy, BigInteger order) {
		this(1, curveA, curveB, null, gx, gy, order, null);
	}

	public BigInteger getA() {
		return this.a;
	}

	public BigInteger getB() {
		return this.b;
	}

	public BigInteger getCofactor() {
		return this.cofactor;
	}

	public BigInteger getGx() {
		return this.gx;
	}

	public BigInteger getGy() {
		return this.gy;
	}

	public BigInteger getOrder() {
		return this.order;
	}

	public BigInteger getSeed() {
		return this.seed;
	}

	public int getVersion() {
		return this.version;
	}
}
