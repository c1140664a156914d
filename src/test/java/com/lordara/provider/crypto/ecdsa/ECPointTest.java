/*
 * Adds two distinct secp256k1 points that share a y, once with the library's ECPoint and once with
 * Bouncy Castle, and expects the same affine sum.
 */
package com.lordara.provider.crypto.ecdsa;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.junit.Test;

public class ECPointTest {
	// secp256k1 has a = 0, so (x, y) and (beta x, y), beta a cube root of 1, are two points with one y
	@Test
	public void sumOfTwoPointsWithTheSameYMatchesBouncyCastle() {
		X9ECParameters curve = ECNamedCurveTable.getByName("secp256k1");
		BigInteger p = curve.getCurve().getField().getCharacteristic();
		BigInteger beta = BigInteger.ONE;
		// beta = b^((p - 1) / 3) mod p cubes to b^(p - 1) = 1. Trying b = 2, 3, ... until beta is
		// not 1 therefore yields a nontrivial cube root of unity.
		for (BigInteger b = BigInteger.TWO; beta.equals(BigInteger.ONE); b = b.add(BigInteger.ONE))
			beta = b.modPow(p.subtract(BigInteger.ONE).divide(BigInteger.valueOf(3)), p);
		// normalize gives affine coordinates, so x and y are plain field values.
		org.bouncycastle.math.ec.ECPoint g = curve.getG().normalize();
		BigInteger x = g.getAffineXCoord().toBigInteger(), y = g.getAffineYCoord().toBigInteger();
		// With a = 0, (beta x)^3 = x^3, so (beta x, y) satisfies the curve equation too. The two x
		// values differ, so the addition is not a doubling.
		org.bouncycastle.math.ec.ECPoint h = curve.getCurve().createPoint(x.multiply(beta).mod(p), y);
		org.bouncycastle.math.ec.ECPoint sum = g.add(h).normalize();

		// The library's add is given the field prime and zero for a.
		ECPoint ours = new ECPoint(x, y).add(new ECPoint(x.multiply(beta).mod(p), y), p, BigInteger.ZERO);
		assertEquals(sum.getAffineXCoord().toBigInteger(), ours.getX());
		assertEquals(sum.getAffineYCoord().toBigInteger(), ours.getY());
	}
}
