/*
 * Loads the test certificates, CRL and leaf key from classpath resources under /com/lordara/cpv/,
 * parsing them with the JDK's default X.509 and RSA providers.
 */
package com.lordara.cpv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * The test PKI that src/test/resources/com/lordara/cpv/make-pki.sh made with openssl.
 */
public class TestPki {

	/**
	 * The whole resource is read into memory in 4096-byte chunks until read signals the end.
	 */
	public static byte[] bytes(String name) throws IOException {
		InputStream in = TestPki.class.getResourceAsStream("/com/lordara/cpv/" + name);
		if (in == null)
			throw new IOException("no resource " + name);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		in.close();
		return bos.toByteArray();
	}

	/**
	 * The name is given without extension: cert("root") reads root.der.
	 */
	public static X509Certificate cert(String name) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(bytes(name + ".der")));
	}

	public static X509CRL crl() throws Exception {
		return (X509CRL) CertificateFactory.getInstance("X.509")
				.generateCRL(new ByteArrayInputStream(bytes("inter.crl")));
	}

	/** The key of every leaf (good, revoked, expired, ocsp). */
	public static PrivateKey leafKey() throws Exception {
		// leaf.p8 holds an unencrypted PKCS#8 DER key, which is what PKCS8EncodedKeySpec expects.
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(bytes("leaf.p8")));
	}
}
