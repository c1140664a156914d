/*
 * Describes a public key as an x and y coordinate pair together with the field prime and the
 * inherited curve parameters.
 */
package com.lordara.provider.crypto.spec;

import java.math.BigInteger;

public class ECDSA_Fp_PublicKeySpec extends ECDSAKeySpec {
	private BigInteger publicX;
	private BigInteger publicY;
	private BigInteger prime;

	/**
	 * Public coordinates and prime come before version here, while in the parent version comes
	 * first, so argument order must be watched.
	 */
	public ECDSA_Fp_PublicKeySpec(BigInteger publicX, BigInteger publicY,
			BigInteger prime, int version, BigInteger curveA, BigInteger curveB,
			BigInteger seed, BigInteger gx, BigInteger gy, BigInteger order,
			BigInteger cofactor) {
		super(version, curveA, curveB, seed, gx, gy, order, cofactor);
		this.publicX = publicX;
		this.publicY = publicY;
		this.prime = prime;
	}

	/**
	 * Same defaults as the parent's short form: version 1, null seed and cofactor.
	 */
	public ECDSA_Fp_PublicKeySpec(BigInteger publicX, BigInteger publicY,
			BigInteger prime, BigInteger curveA, BigInteger curveB,
			BigInteger gx, BigInteger gy, BigInteger order) {
		this(publicX, publicY, prime, 1, curveA, curveB, null, gx, gy, order,
				null);
	}

	public BigInteger getPrime() {
		return this.prime;
	}

	public BigInteger getX() {
		return this.publicX;
	}

	public BigInteger getY() {
		return this.publicY;
	}
}
