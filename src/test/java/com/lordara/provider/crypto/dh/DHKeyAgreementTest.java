package com.lordara.provider.crypto.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lordara.cryptox.spec.DHParameterSpec;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;

import org.junit.BeforeClass;
import org.junit.Test;

public class DHKeyAgreementTest {
	private static KeyPair jdkPair;
	private static DHParameterSpec params;

	@BeforeClass
	public static void group() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH", "SunJCE");
		// This group's p and g are shared by every key in the class, so JDK keys and library keys
		// can be mixed.
		kpg.initialize(1024);
		jdkPair = kpg.generateKeyPair();
		javax.crypto.spec.DHParameterSpec p = ((DHPublicKey) jdkPair.getPublic()).getParams();
		params = new DHParameterSpec(p.getP(), p.getG(), 0);
	}

	private static KeyAgreement agreement(Key priv) throws Exception {
		// An anonymous subclass reaches the protected constructor. It wraps the SPI directly, with
		// no provider registered.
		KeyAgreement ka = new KeyAgreement(new DHKeyAgreement(), null, "DH") {
		};
		ka.init(priv);
		return ka;
	}

	private static KeyPair pair() throws Exception {
		DHKeyPairGenerator gen = new DHKeyPairGenerator();
		gen.initialize(params, new SecureRandom());
		return gen.generateKeyPair();
	}

	@Test
	public void bothSidesAgreeAndMatchJdk() throws Exception {
		KeyPair a = pair(), b = pair();
		KeyAgreement ka = agreement(a.getPrivate());
		ka.doPhase(b.getPublic(), true);
		KeyAgreement kb = agreement(b.getPrivate());
		kb.doPhase(a.getPublic(), true);
		// Comparing as unsigned numbers means leading zero bytes do not matter when the secret
		// lengths differ.
		assertEquals(new BigInteger(1, ka.generateSecret()), new BigInteger(1, kb.generateSecret()));

		KeyAgreement ours = agreement(a.getPrivate());
		// the agreement takes the library's own DH key types
		ours.doPhase(new DHPublicKeyImpl(((DHPublicKey) jdkPair.getPublic()).getY(), params.getP(), params.getG()), true);
		KeyAgreement jdk = KeyAgreement.getInstance("DH", "SunJCE");
		jdk.init(jdkPair.getPrivate());
		jdk.doPhase(a.getPublic(), true);
		assertEquals(new BigInteger(1, jdk.generateSecret()), new BigInteger(1, ours.generateSecret()));
	}

	@Test
	public void rejectsForeignGroupAndOutOfRangeValue() throws Exception {
		KeyPair a = pair();
		BigInteger p = params.getP(), g = params.getG();
		try {
			// p + 2 is a different modulus, so the key belongs to another group.
			agreement(a.getPrivate()).doPhase(new DHPublicKeyImpl(g, p.add(BigInteger.TWO), g), true);
			fail("other group");
		} catch (InvalidKeyException expected) {
		}
		try {
			// p − 1 generates a subgroup of order 2, so the secret could only be 1 or p − 1.
			agreement(a.getPrivate()).doPhase(new DHPublicKeyImpl(p.subtract(BigInteger.ONE), p, g), true);
			fail("y = p - 1");
		} catch (InvalidKeyException expected) {
		}
	}
}
