/*
 * Builds a KCDSA key pair on a DSA group borrowed from the SUN provider, then signs with
 * HAS160withKCDSA. It checks that the signature verifies, that it fails for a changed message, and
 * that a signature made with a different private key fails against the original public key.
 */
package com.lordara.provider.crypto.kcdsa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;

import org.junit.Test;

public class HAS160withKCDSATest {
	@Test
	public void signsVerifiesAndRejectsChanges() throws Exception {
		// a (p, q, g) group with q | p - 1, taken from the JDK's DSA parameters
		KeyPairGenerator dsa = KeyPairGenerator.getInstance("DSA", "SUN");
		dsa.initialize(1024);
		DSAParams params = ((DSAPublicKey) dsa.generateKeyPair().getPublic()).getParams();
		BigInteger p = params.getP(), q = params.getQ(), g = params.getG();
		// new BigInteger(n, rnd) lies in 0 to 2^n - 1, so with n one below the bit length of q, x
		// lies in 1 to 2^n, which is less than q.
		BigInteger x = new BigInteger(q.bitLength() - 1, new SecureRandom()).add(BigInteger.ONE);
		BigInteger y = new KCDSAKeyPairGenerator().generateY(g, x, p, q);
		KCDSAPrivateKeyImpl priv = new KCDSAPrivateKeyImpl(x, y, p, q, g);
		KCDSAPublicKeyImpl pub = new KCDSAPublicKeyImpl(y, p, q, g);

		byte[] msg = "KCDSA with HAS-160".getBytes();
		Signature signer = new HAS160withKCDSA();
		signer.initSign(priv);
		signer.update(msg);
		byte[] sig = signer.sign();

		Signature verifier = new HAS160withKCDSA();
		verifier.initVerify(pub);
		verifier.update(msg);
		assertTrue(verifier.verify(sig));

		// initVerify again resets the verifier before the changed message is fed in.
		verifier.initVerify(pub);
		verifier.update("KCDSA with HAS-161".getBytes());
		assertFalse(verifier.verify(sig));

		// a signature made with another private key
		signer.initSign(new KCDSAPrivateKeyImpl(x.add(BigInteger.ONE), y, p, q, g));
		signer.update(msg);
		byte[] other = signer.sign();
		verifier.initVerify(pub);
		verifier.update(msg);
		assertFalse(verifier.verify(other));
	}
}
