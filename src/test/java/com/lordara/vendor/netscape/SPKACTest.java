/*
 * Parses and verifies an openssl-made SPKAC, then signs one with a fresh RSA key, encodes, decodes
 * and verifies it. Changing the challenge shows that verify checks the signature against the
 * current content. Decoding into an already signed object shows that decode replaces its content
 * with the new encoding.
 */
package com.lordara.vendor.netscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.useful.AlgorithmID;

import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;

public class SPKACTest {

	/** spkac.txt: "openssl spkac -key k.pem -challenge hello -digest sha256" without "SPKAC=". */
	@Test
	public void opensslSpkacVerifies() throws Exception {
		String text;
		try (InputStream in = SPKACTest.class.getResourceAsStream("spkac.txt")) {
			// trim drops the line break at the end of the resource before the text is parsed.
			text = new String(in.readAllBytes()).trim();
		}
		SPKAC spkac = new SPKAC(text);
		assertEquals("hello", spkac.getChallenge());
		assertTrue(spkac.verify("SunRsaSign"));

		spkac.setChallenge("hellO");
		// The challenge changed after decoding, so the old signature no longer covers the content
		// and verify must fail.
		assertFalse(spkac.verify("SunRsaSign"));
	}

	/** An SPKAC signed here decodes and verifies. */
	@Test
	public void signedSpkacVerifies() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();

		SPKAC spkac = new SPKAC();
		spkac.setPublicKey(kp.getPublic());
		spkac.setChallenge("challenge");
		// The signature algorithm is an AlgorithmID built from the name "SHA256withRSA", with no
		// parameters.
		spkac.sign(kp.getPrivate(), new AlgorithmID(new ASN1OID("SHA256withRSA"), null), "SunRsaSign");

		SPKAC back = new SPKAC(spkac.getEncoded());
		assertEquals("challenge", back.getChallenge());
		assertTrue(back.verify("SunRsaSign"));

		// the signed object, given another encoding, verifies that one
		back.setChallenge("other");
		back.sign(kp.getPrivate(), new AlgorithmID(new ASN1OID("SHA256withRSA"), null), "SunRsaSign");
		// spkac, already signed over "challenge", takes on the re-signed encoding for "other". Its
		// challenge and its signature both come from the new bytes.
		spkac.decode(back.getEncoded());
		assertEquals("other", spkac.getChallenge());
		assertTrue(spkac.verify("SunRsaSign"));
	}
}
