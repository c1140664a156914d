/*
 * Extends the curve parameter spec with the prime of the underlying field, kept beside the
 * inherited coefficients, base point and order.
 */
package com.lordara.provider.crypto.spec;

import java.math.BigInteger;

public class ECDSA_Fp_ParameterSpec extends ECDSAParameterSpec {
	private BigInteger prime;

	public ECDSA_Fp_ParameterSpec(BigInteger prime, int version,
			BigInteger curveA, BigInteger curveB, BigInteger seed,
			BigInteger gx, BigInteger gy, BigInteger order, BigInteger cofactor) {
		super(version, curveA, curveB, seed, gx, gy, order, cofactor);
		this.prime = prime;
	}

	/**
	 * Delegates with version 1 and null seed and cofactor.
	 */
	public ECDSA_Fp_ParameterSpec(BigInteger prime, BigInteger curveA,
			BigInteger curveB, BigInteger gx, BigInteger gy, BigInteger order) {
		this(prime, 1, curveA, curveB, null, gx, gy, order, null);
	}

	public BigInteger getPrime() {
		return this.prime;
	}
}
