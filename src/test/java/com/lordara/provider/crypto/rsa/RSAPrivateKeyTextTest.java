/*
 * Rebuilds a SunRsaSign RSA key in the library's CRT and plain private key classes. It checks that
 * their toString text holds the modulus but none of the private values, searching for each number
 * in one hex layout.
 */
package com.lordara.provider.crypto.rsa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.pki.util.Hex;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;

import org.junit.Test;

public class RSAPrivateKeyTextTest {
	private static String dump(BigInteger v) {
		// toByteArray gives the signed form, so a value with its top bit set starts with a zero
		// byte. The contains checks hold only if toString renders numbers in this same layout.
		return Hex.prettyDump(v.toByteArray(), 40, ':');
	}

	// Printing a key (a log line, a string concatenation) shows its public part and no private value.
	@Test
	public void keyTextHoldsNoPrivateValue() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		kpg.initialize(1024);
		// The cast gives the CRT components that both key classes are built from.
		RSAPrivateCrtKey k = (RSAPrivateCrtKey) kpg.generateKeyPair().getPrivate();

		String crt = new RSAPrivateCrtKeyImpl(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(),
				k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient())
				.toString();
		assertTrue(crt.contains(dump(k.getModulus())));
		for (BigInteger secret : new BigInteger[] { k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(),
				k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient() })
			assertFalse(crt.contains(dump(secret)));

		// The plain key holds only the modulus and the private exponent, and the exponent must
		// stay out of its text.
		String plain = new RSAPrivateKeyImpl(k.getModulus(), k.getPrivateExponent()).toString();
		assertTrue(plain.contains(dump(k.getModulus())));
		assertFalse(plain.contains(dump(k.getPrivateExponent())));
	}
}
