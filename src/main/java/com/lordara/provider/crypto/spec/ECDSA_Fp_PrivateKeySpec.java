/*
 * Pairs a private scalar with the prime-field curve parameters it belongs to, reusing ECDSAKeySpec
 * for the shared curve fields.
 */
package com.lordara.provider.crypto.spec;

import java.math.BigInteger;

public class ECDSA_Fp_PrivateKeySpec extends ECDSAKeySpec {
	private BigInteger privateValue;
	private BigInteger prime;

	public ECDSA_Fp_PrivateKeySpec(BigInteger privateValue, BigInteger prime,
			int version, BigInteger curveA, BigInteger curveB, BigInteger seed,
			BigInteger gx, BigInteger gy, BigInteger order, BigInteger cofactor) {
		super(version, curveA, curveB, seed, gx, gy, order, cofactor);
		this.privateValue = privateValue;
		this.prime = prime;
	}

	public ECDSA_Fp_PrivateKeySpec(BigInteger privateValue, BigInteger prime,
			BigInteger curveA, BigInteger curveB, BigInteger gx, BigInteger gy,
			BigInteger order) {
		// Defaults version to 1 and leaves seed and cofactor null.
		this(privateValue, prime, 1, curveA, curveB, null, gx, gy, order, null);
	}

	/**
	 * Returns the same scalar reference the constructor received; BigInteger is immutable, so
	 * callers cannot change it through this.
	 */
	public BigInteger getD() {
		return this.privateValue;
	}

	public BigInteger getPrime() {
		return this.prime;
	}
}
