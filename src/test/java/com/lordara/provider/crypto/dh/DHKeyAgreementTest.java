/*
 * Checks the library's Diffie-Hellman engine against itself and against SunJCE over one 1024-bit
 * group, taken from a key pair that SunJCE made. The @BeforeClass method stores the group in
 * static fields. pair() uses it for every key pair of the library, and agreement() wraps a new
 * DHKeyAgreement in a KeyAgreement initialised with a private key. The tests cover matching
 * secrets, refusal of foreign or bad public values, the secret's fixed length and an ESDH
 * OtherInfo round trip.
 */
package com.lordara.provider.crypto.dh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lordara.cryptox.spec.DHParameterSpec;
import com.lordara.pki.asn1.DERDecoder;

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
		kpg.initialize(1024);
		// The pair also stands as the JDK peer in the cross-check, so it is kept along with its
		// group.
		jdkPair = kpg.generateKeyPair();
		javax.crypto.spec.DHParameterSpec p = ((DHPublicKey) jdkPair.getPublic()).getParams();
		// Copies p and g from the JDK parameter type into the library's own spec type.
		params = new DHParameterSpec(p.getP(), p.getG(), 0);
	}

	private static KeyAgreement agreement(Key priv) throws Exception {
		// The anonymous subclass reaches KeyAgreement's protected constructor, so the engine is
		// used directly, with no registered provider.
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
		// The secrets are compared as unsigned numbers, so the check does not depend on how either
		// side sizes its byte array. The length is tested separately below.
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
			// A public key on p + 2 belongs to a different group from a's private key, so doPhase
			// must throw.
			agreement(a.getPrivate()).doPhase(new DHPublicKeyImpl(g, p.add(BigInteger.TWO), g), true);
			fail("other group");
		} catch (InvalidKeyException expected) {
		}
		try {
			// p - 1 lies in the group but has order 2, so a secret derived from it would be 1 or p
			// - 1. It must be refused.
			agreement(a.getPrivate()).doPhase(new DHPublicKeyImpl(p.subtract(BigInteger.ONE), p, g), true);
			fail("y = p - 1");
		} catch (InvalidKeyException expected) {
		}
	}

	// about one exchange in 256 gives a secret with a zero first octet: it keeps the prime's length
	@Test
	public void secretKeepsThePrimeLength() throws Exception {
		// The byte length of p, rounded up: for a 1024-bit prime, (1024 + 7) / 8 = 128.
		int length = (params.getP().bitLength() + 7) / 8;
		KeyPair a = pair();
		// The loop ends only once a secret starting with a zero byte appears. Each round uses a
		// fresh peer, and every secret along the way must be exactly length bytes long.
		for (byte[] secret = null; secret == null || secret[0] != 0;) {
			KeyAgreement ka = agreement(a.getPrivate());
			ka.doPhase(pair().getPublic(), true);
			secret = ka.generateSecret();
			assertEquals(length, secret.length);
		}
	}

	// ESDH's OtherInfo: the user keying material goes in the [0] field and is read back from it
	@Test
	public void otherInfoCarriesPartyAInfo() throws Exception {
		KeySpecificInfo keyInfo = new KeySpecificInfo();
		keyInfo.setAlgorithm("1.2.840.113549.1.9.16.3.6");
		keyInfo.setCounter(BigInteger.ONE);
		OtherInfo info = new OtherInfo();
		info.setKeyInfo(keyInfo);
		info.setPartyAInfo(new byte[] { 1, 2, 3 });
		info.setSuppPubInfo(BigInteger.valueOf(192));
		OtherInfo back = new OtherInfo();
		// Encodes the OtherInfo to DER and decodes it into a new object. Only the party A field is
		// compared.
		back.decode(new DERDecoder(info.getEncoded()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, back.getPartyAInfo());
	}
}
