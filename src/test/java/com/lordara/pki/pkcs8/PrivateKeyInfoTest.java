/*
 * Reads an openssl-made PKCS#8 key and its encrypted form from test resources, and checks that
 * parsing keeps every byte. The plain key goes through PrivateKeyInfo and
 * EnhancedPKCS8EncodedKeySpec to become a SunEC private key. That key signs data, and the public
 * key of the matching certificate must verify the signature. The encrypted key is checked for its
 * PBES2 parameters.
 */
package com.lordara.pki.pkcs8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordara.pki.asn1.DERCodecTest;
import com.lordara.pki.pkcs5.PBES2Data;
import com.lordara.pki.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class PrivateKeyInfoTest {

	/** ee.p8.der: the openssl PKCS#8 key of the certificate ee.der. */
	@Test
	public void readsOpensslKeyAndSignsWithIt() throws Exception {
		byte[] der = DERCodecTest.resource("ee.p8.der");

		PrivateKeyInfo info = new PrivateKeyInfo(der);
		assertEquals("1.2.840.10045.2.1", info.getAlgorithm());
		// Re-encoding the parsed structure must give back the input byte for byte, so no field is
		// dropped or reordered.
		assertArrayEquals(der, info.getEncoded());

		EnhancedPKCS8EncodedKeySpec spec = new EnhancedPKCS8EncodedKeySpec(der);
		assertEquals("EC", spec.getKeyAlgName());
		// The spec supplies a key factory from the named provider, and that factory turns the same
		// DER into a JDK PrivateKey.
		PrivateKey key = spec.getKeyFactory("SunEC").generatePrivate(spec);
		// from a key object: its PKCS#8 encoding is read, not wrapped again
		assertArrayEquals(key.getEncoded(), new PrivateKeyInfo(key).getEncoded());

		X509Certificate cert = (X509Certificate)CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(DERCodecTest.resource("ee.der")));
		Signature s = Signature.getInstance("SHA256withECDSA");
		// Verification with the certificate's public key succeeds only if the two keys belong
		// together. initVerify resets the same Signature object, so the data is fed in again.
		s.initSign(key);
		s.update("pkcs8".getBytes());
		byte[] sig = s.sign();
		s.initVerify(cert.getPublicKey());
		s.update("pkcs8".getBytes());
		assertTrue(s.verify(sig));
	}

	/** ee.p8e.der: the same key encrypted by openssl pkcs8 -v2 des3 (PBES2, PBKDF2). */
	@Test
	public void readsOpensslEncryptedKeyInfo() throws Exception {
		byte[] der = DERCodecTest.resource("ee.p8e.der");
		EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
		assertEquals("PBES2", info.getAlgorithmID().getAlgName());
		PBES2Data pbes2 = new PBES2Data(info.getAlgorithmID().getParameter());
		assertEquals(2048, pbes2.getIterationCount());
		assertEquals("DESedecbc", pbes2.getEncryptionScheme().getAlgName());
		// 144 is a whole number of 8-byte DES-EDE blocks.
		assertEquals(144, info.getEncryptedData().length);
		assertArrayEquals(der, info.getEncoded());
	}
}
