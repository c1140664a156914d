package com.lordara.provider.crypto.rsa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.provider.crypto.spec.NonHashedSignatureSpec;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;

import org.junit.Test;

public class NonHashedRSATest {
	// The PKCS#7 signers sign a digest they computed themselves: the signature must be the
	// PKCS#1 v1.5 signature of the message, as the JDK's SHA256withRSA checks it.
	@Test
	public void signsPrecomputedDigest() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		kpg.initialize(1024);
		KeyPair pair = kpg.generateKeyPair();
		byte[] msg = "signed content".getBytes();
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(msg);

		Signature sig = new NonHashedRSA();
		// The SHA-256 OID picks the DigestInfo that the digest is wrapped in.
		sig.setParameter(new NonHashedSignatureSpec("2.16.840.1.101.3.4.2.1"));
		sig.initSign(pair.getPrivate());
		// Only the 32-byte digest is fed here, never the message.
		sig.update(digest);
		byte[] signature = sig.sign();

		Signature jdk = Signature.getInstance("SHA256withRSA", "SunRsaSign");
		jdk.initVerify(pair.getPublic());
		jdk.update(msg);
		assertTrue(jdk.verify(signature));

		sig.initVerify(pair.getPublic());
		sig.update(digest);
		assertTrue(sig.verify(signature));
		// verify resets the object to its state after initVerify, so this update starts a fresh
		// verification.
		digest[0] ^= 1;
		sig.update(digest);
		assertFalse(sig.verify(signature));
	}
}
