/*
 * Builds certificate extensions from "certificate.extension.<name>" properties through
 * ExtensionFactory and reads them back from an X509CertImpl by OID. It also checks that
 * X509ExtensionBuilder passes the value of an OID with no class of its own through unchanged.
 */
package com.lordara.pki.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.x509.extensions.BasicConstraints;
import com.lordara.pki.x509.extensions.KeyUsage;

import java.util.Properties;

import org.junit.Test;

public class ExtensionFactoryTest {

	/** Extensions set up from properties, through the classes that exts.cert.supported lists. */
	@Test
	public void setsCertificateExtensionsFromProperties() throws Exception {
		Properties p = new Properties();
		// The "critical:" prefix marks the extension critical. The rest, "CA:2", sets the CA flag
		// and a path length of 2, both read back below.
		p.setProperty("certificate.extension.BasicConstraints", "critical: CA:2");
		p.setProperty("certificate.extension.KeyUsage", "keyCertSign, cRLSign");
		p.setProperty("certificate.extension.ExtKeyUsage", "");
		X509CertImpl cert = new X509CertImpl();
		new ExtensionFactory(p, null).setExtensions(cert);

		BasicConstraints bc = new BasicConstraints(cert.getExtensionValue("2.5.29.19"));
		assertTrue(bc.isCA());
		assertEquals(2, bc.getPathLen());
		assertTrue(cert.getCriticalExtensionOIDs().contains("2.5.29.19"));
		KeyUsage ku = new KeyUsage(cert.getExtensionValue("2.5.29.15"));
		assertTrue(ku.isProperUsage(1024) && ku.isProperUsage(512));
		assertFalse(ku.isProperUsage(32768));
		// The KeyUsage value has no "critical:" prefix, so its OID must not land among the
		// critical ones.
		assertFalse(cert.getCriticalExtensionOIDs().contains("2.5.29.15"));
		assertNull(cert.getExtensionValue("2.5.29.37"));
	}

	/** An extension with no class of its own keeps its wrapped value as given. */
	@Test
	public void unknownExtensionKeepsItsValue() throws Exception {
		byte[] value = { 4, 3, 2, 1, 5 };
		Extension ext = new X509ExtensionBuilder().build("1.2.3.4", true, value);
		assertArrayEquals(value, ext.getExtValue());
	}
}
