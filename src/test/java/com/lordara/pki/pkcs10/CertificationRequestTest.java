/*
 * Checks CertificationRequest against openssl in both directions. One test parses an openssl-made
 * PKCS#10 request, checks its signature and re-encodes it byte for byte. The other builds and
 * signs a request that the openssl command line then verifies.
 */
package com.lordara.pki.pkcs10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.pki.asn1.DERCodecTest;
import com.lordara.pki.asn1.useful.Name;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;

public class CertificationRequestTest {

	/** ee.csr.der: a request made by openssl req. */
	@Test
	public void readsOpensslRequest() throws Exception {
		byte[] der = DERCodecTest.resource("ee.csr.der");
		CertificationRequest req = new CertificationRequest(der);
		assertEquals("CN=Hong Gildong,OU=Customers,O=Example Bank,C=KR", req.getSubject().getRFC2253Name());
		assertEquals("EC", req.getPublicKey().getAlgorithm());
		assertEquals("SHA256withECDSA", req.getSignatureAlgorithm().getAlgName());
		assertTrue(req.verify("SunEC"));
		// Re-encoding must give back the exact input bytes, and this check has to run before the
		// bit flip below changes der in place.
		assertArrayEquals(der, req.getEncoded());

		der[der.length - 40] ^= 1; // inside the key or signature
		// Flipping the lowest bit of one byte near the end is enough for verify to report the
		// damage by returning false.
		assertFalse(new CertificationRequest(der).verify("SunEC"));
	}

	/** A request the code makes passes openssl req -verify. */
	@Test
	public void madeRequestPassesOpensslVerify() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(256);
		KeyPair kp = g.generateKeyPair();
		CertificationRequest req = new CertificationRequest();
		req.setSubject(new Name("CN=Kim Minsu,O=Example Bank,C=KR"));
		req.setPublicKey(kp.getPublic());
		req.sign(kp.getPrivate(), "SHA256withECDSA", "SunEC");

		File f = File.createTempFile("req", ".der");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(req.getEncoded());
		out.close();
		// This needs an openssl executable on the PATH; stderr is merged into stdout so the verify
		// message is captured with the subject line.
		Process p = new ProcessBuilder("openssl", "req", "-inform", "DER", "-in", f.getPath(),
				"-verify", "-noout", "-subject").redirectErrorStream(true).start();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		// The output is read to end of stream before waitFor, so the process cannot block on a
		// full pipe.
		for (int c; (c = in.read()) >= 0;)
			text.write(c);
		assertEquals(text.toString(), 0, p.waitFor());
		assertTrue(text.toString(), text.toString().contains("verify OK"));
		// openssl prints the subject with spaces around the equals sign, hence the "CN = Kim
		// Minsu" form.
		assertTrue(text.toString(), text.toString().contains("CN = Kim Minsu"));
	}
}
