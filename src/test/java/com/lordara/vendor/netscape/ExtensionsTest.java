/*
 * Reads a certificate from the class path and decodes three of its extensions from the raw values
 * getExtensionValue returns: the Netscape certificate type (server and client set, object signing
 * not), the Netscape comment, and the Microsoft certificate-template name.
 */
package com.lordara.vendor.netscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.vendor.ms.MSEnrollCerttype;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

/**
 * ext.der: "openssl req -x509 -addext nsCertType=server,client -addext nsComment=hello
 * -addext 1.3.6.1.4.1.311.20.2=ASN1:BMPSTRING:User".
 */
public class ExtensionsTest {

	@Test
	public void opensslExtensionsDecode() throws Exception {
		X509Certificate cert;
		// The resource is looked up relative to this class's package; try-with-resources closes
		// the stream once it is parsed.
		try (InputStream in = ExtensionsTest.class.getResourceAsStream("ext.der")) {
			cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		// getExtensionValue gives the DER OCTET STRING around the extension's value, and that is
		// what each constructor is handed.
		NetscapeCertType type = new NetscapeCertType(cert.getExtensionValue("2.16.840.1.113730.1.1"));
		assertTrue(type.isProperUsage(NetscapeCertType.SSL_SERVER));
		assertTrue(type.isProperUsage(NetscapeCertType.SSL_CLIENT));
		assertFalse(type.isProperUsage(NetscapeCertType.OBJECT_SIGNING));

		assertEquals("hello", new NetscapeComment(cert.getExtensionValue("2.16.840.1.113730.1.13")).getComment());
		assertEquals("User", new MSEnrollCerttype(cert.getExtensionValue("1.3.6.1.4.1.311.20.2")).getCertType());
	}
}
