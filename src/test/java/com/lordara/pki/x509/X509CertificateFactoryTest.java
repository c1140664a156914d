/*
 * Checks X509CertificateFactory and the extension classes against openssl-made files and the JDK's
 * own X.509 parser. A certificate and a CRL are parsed, and each extension is decoded from
 * getExtensionValue bytes. Their fields are compared with known values or with the JDK's reading,
 * and signatures are checked with the CA key. The writing side goes the other way: a CRL is signed
 * again and a new certificate is built and signed, and the JDK factory must parse and verify both.
 */
package com.lordara.pki.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.x509.extensions.AccessDescription;
import com.lordara.pki.x509.extensions.AuthorityInfoAccess;
import com.lordara.pki.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.pki.x509.extensions.BasicConstraints;
import com.lordara.pki.x509.extensions.CRLDistPoints;
import com.lordara.pki.x509.extensions.CRLNumber;
import com.lordara.pki.x509.extensions.CRLReason;
import com.lordara.pki.x509.extensions.CertificatePolicies;
import com.lordara.pki.x509.extensions.DistPoint;
import com.lordara.pki.x509.extensions.ExtKeyUsage;
import com.lordara.pki.x509.extensions.IssuingDistPoint;
import com.lordara.pki.x509.extensions.KeyUsage;
import com.lordara.pki.x509.extensions.PolicyInfo;
import com.lordara.pki.x509.extensions.PolicyQualifier;
import com.lordara.pki.x509.extensions.SubjectAltName;
import com.lordara.pki.x509.extensions.SubjectKeyIdentifier;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;

import org.junit.Test;

public class X509CertificateFactoryTest {

	static byte[] resource(String name) throws Exception {
		return com.lordara.pki.asn1.DERCodecTest.resource(name);
	}

	/**
	 * Asserts that another element exists first, so a short enumeration fails as an assertion
	 * rather than with NoSuchElementException.
	 */
	static Object next(Enumeration e) {
		assertTrue(e.hasMoreElements());
		return e.nextElement();
	}

	/** ee.der: an openssl certificate with the usual extensions, issued by ca.der. */
	@Test
	public void readsCertificateAndItsExtensions() throws Exception {
		byte[] der = resource("ee.der");
		// The JDK's parse of the same bytes is the reference for the dates, the public key and the
		// key usage.
		X509Certificate jdk = (X509Certificate)CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
		X509Certificate ca = (X509Certificate)new X509CertificateFactory()
				.engineGenerateCertificate(new ByteArrayInputStream(resource("ca.der")));
		X509CertImpl cert = (X509CertImpl)new X509CertificateFactory()
				.engineGenerateCertificate(new ByteArrayInputStream(der));

		assertEquals(3, cert.getVersion());
		assertEquals(BigInteger.valueOf(4660), cert.getSerialNumber());
		assertEquals("CN=Example Root CA,O=Example Bank,C=KR", ((Name)cert.getIssuerDN()).getRFC2253Name());
		assertEquals(jdk.getNotBefore(), cert.getNotBefore());
		assertEquals(jdk.getNotAfter(), cert.getNotAfter());
		assertEquals("SHA256withECDSA", cert.getSigAlgName());
		assertEquals("1.2.840.10045.4.3.2", cert.getSigAlgOID());
		assertEquals(jdk.getPublicKey(), cert.getPublicKey());
		// getEncoded must return the input bytes unchanged; verify below throws if the signature
		// does not match the CA key.
		assertArrayEquals(der, cert.getEncoded());
		cert.verify(ca.getPublicKey(), "SunEC");

		assertTrue(Arrays.equals(jdk.getKeyUsage(), cert.getKeyUsage()));
		assertTrue(new KeyUsage(cert.getExtensionValue("2.5.29.15")).isProperUsage(16384));
		// Following the X509Certificate contract, -1 marks a certificate that is not a CA, and the
		// CA's 1 is its path length limit.
		assertEquals(-1, cert.getBasicConstraints());
		assertEquals(1, ca.getBasicConstraints());
		assertTrue(cert.getCriticalExtensionOIDs().contains("2.5.29.15"));

		// The CA's 20-byte subject key identifier must equal the authority key identifier in the
		// end-entity certificate, which links the two.
		byte[] caKid = new SubjectKeyIdentifier(ca.getExtensionValue("2.5.29.14")).getKID();
		assertEquals(20, caKid.length);
		assertArrayEquals(caKid, new AuthorityKeyIdentifier(cert.getExtensionValue("2.5.29.35")).getKID());
		// A key identifier computed here from the public key must match the one openssl wrote, so
		// the computation agrees with openssl's.
		assertArrayEquals(new SubjectKeyIdentifier(cert.getPublicKey()).getKID(),
				new SubjectKeyIdentifier(cert.getExtensionValue("2.5.29.14")).getKID());

		Enumeration eku = new ExtKeyUsage(cert.getExtensionValue("2.5.29.37")).elements();
		assertEquals("clientAuth", next(eku).toString());
		assertEquals("emailProtection", next(eku).toString());

		Enumeration san = cert.getSubjectAltName().elements();
		// The alternative names come back in encoding order, mail then IP then URI, and the
		// hasMoreElements check below rules out a fourth.
		GeneralName mail = (GeneralName)next(san), ip = (GeneralName)next(san), uri = (GeneralName)next(san);
		assertEquals(GeneralName.rfc822Name, mail.getType());
		assertEquals("user@bank.example", mail.getGeneralNameInterface().toString(false));
		assertEquals(GeneralName.IP, ip.getType());
		assertEquals(GeneralName.URI, uri.getType());
		assertFalse(san.hasMoreElements());

		Enumeration pol = new CertificatePolicies(cert.getExtensionValue("2.5.29.32")).elements();
		// The first policy has no qualifiers, while the second carries a CPS qualifier.
		PolicyInfo p1 = (PolicyInfo)next(pol), p2 = (PolicyInfo)next(pol);
		assertEquals("1.2.410.200005.1.1.1", p1.getPolicyID().get());
		assertFalse(p1.elementsQualifiers().hasMoreElements());
		assertEquals("1.2.410.200005.1.1.5", p2.getPolicyID().get());
		PolicyQualifier cps = (PolicyQualifier)next(p2.elementsQualifiers());
		assertEquals(PolicyQualifier.CPS, cps.getQualifierID().get());

		// Only the first distribution point is examined: it has a full name with the CRL URL, no
		// CRL issuer, and it accepts reason 1.
		DistPoint dp = (DistPoint)next(new CRLDistPoints(cert.getExtensionValue("2.5.29.31")).elements());
		assertTrue(dp.containsFullName());
		assertTrue(dp.getFullName().elementAt(0).toString().contains("http://192.0.2.1/ca.crl"));
		assertNull(dp.getIssuer());
		assertTrue(dp.isAReason(1));

		Enumeration aia = new AuthorityInfoAccess(cert.getExtensionValue("1.3.6.1.5.5.7.1.1")).elements();
		// Access descriptions keep their order: the OCSP locator first, then the CA issuers entry.
		AccessDescription ocsp = (AccessDescription)next(aia);
		assertEquals(AuthorityInfoAccess.ocsp, ocsp.getMethod());
		assertTrue(ocsp.getName().toString().contains("http://192.0.2.1:8080"));
		assertEquals(AuthorityInfoAccess.caIssuers, ((AccessDescription)next(aia)).getMethod());
	}

	/** ca.crl.der: an openssl CRL revoking ee.der for keyCompromise. */
	@Test
	public void readsCRLWithRevokedEntry() throws Exception {
		X509CertificateFactory f = new X509CertificateFactory();
		X509Certificate ca = (X509Certificate)f.engineGenerateCertificate(new ByteArrayInputStream(resource("ca.der")));
		X509Certificate ee = (X509Certificate)f.engineGenerateCertificate(new ByteArrayInputStream(resource("ee.der")));
		// A single factory instance reads both certificates and the CRL.
		X509CRLImpl crl = (X509CRLImpl)f.engineGenerateCRL(new ByteArrayInputStream(resource("ca.crl.der")));

		assertEquals(2, crl.getVersion());
		assertEquals(((Name)ca.getSubjectDN()).getRFC2253Name(), ((Name)crl.getIssuerDN()).getRFC2253Name());
		assertTrue(crl.getNextUpdate().after(crl.getThisUpdate()));
		crl.verify(ca.getPublicKey(), "SunEC");
		assertEquals(BigInteger.valueOf(11), new CRLNumber(crl.getExtensionValue("2.5.29.20")).getCRLNumber());
		assertArrayEquals(new SubjectKeyIdentifier(ca.getExtensionValue("2.5.29.14")).getKID(),
				new AuthorityKeyIdentifier(crl.getExtensionValue("2.5.29.35")).getKID());

		// The issuing distribution point is critical and limits the CRL to user certificates. Of
		// the reasons tried, only 1 and 2 are covered. It names the CRL URL and has no relative
		// name.
		IssuingDistPoint idp = new IssuingDistPoint(crl.getExtensionValue("2.5.29.28"));
		assertTrue(crl.getCriticalExtensionOIDs().contains("2.5.29.28"));
		assertTrue(idp.containOnlyUserCert());
		assertFalse(idp.containOnlyCACert() || idp.isIndirect() || idp.containOnlyAttributeCert());
		assertTrue(idp.containReason(1) && idp.containReason(2));
		assertFalse(idp.containReason(0) || idp.containReason(3) || idp.containReason(8));
		assertTrue(((GeneralName)next(idp.elementDistPoint())).toString().contains("http://192.0.2.1/ca.crl"));
		assertNull(idp.getRDN());

		// Revocation is matched by serial: only ee is listed, its entry is found by the serial
		// 4660 read from ee.der in the test above, and its reason code is 1.
		assertTrue(crl.isRevoked(ee));
		assertFalse(crl.isRevoked(ca));
		assertEquals(1, crl.getRevokedCertificates().size());
		X509CRLEntry entry = crl.getRevokedCertificate(BigInteger.valueOf(4660));
		assertNotNull(entry);
		assertEquals(1, new CRLReason(entry.getExtensionValue("2.5.29.21")).getCRLReason());
		assertArrayEquals(resource("ca.crl.der"), crl.getEncoded());
	}

	/** ca.crl.der signed again with another key and algorithm: the encoding carries the new signature. */
	@Test
	public void resignedCRLIsReadBackWithTheNewSignature() throws Exception {
		X509CRLImpl crl = (X509CRLImpl)new X509CertificateFactory()
				.engineGenerateCRL(new ByteArrayInputStream(resource("ca.crl.der")));
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(256);
		KeyPair kp = g.generateKeyPair();
		// sign replaces the signature algorithm and value using a fresh key and SHA384withECDSA.
		// The JDK parse below shows the encoding carries the new algorithm and verifies under the
		// new public key, not the CA's.
		crl.sign(kp.getPrivate(), new AlgorithmID("SHA384withECDSA"), "SunEC");

		java.security.cert.X509CRL jdk = (java.security.cert.X509CRL)CertificateFactory.getInstance("X.509")
				.generateCRL(new ByteArrayInputStream(crl.getEncoded()));
		assertEquals("SHA384withECDSA", jdk.getSigAlgName());
		jdk.verify(kp.getPublic());
	}

	/** A certificate written with extensions is read back by the JDK's own factory. */
	@Test
	public void writesCertificateWithExtensions() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(256);
		KeyPair kp = g.generateKeyPair();

		// The certificate is self-issued: issuer and subject are the same name, and it is signed
		// with the private key matching its own public key.
		X509CertImpl cert = new X509CertImpl();
		cert.setSerialNumber(BigInteger.valueOf(77));
		cert.setIssuerDN("CN=Writer CA,O=Example Bank,C=KR");
		cert.setSubjectDN("CN=Writer CA,O=Example Bank,C=KR");
		cert.setNotBefore(new Date(1790000000000L));
		cert.setNotAfter(new Date(1890000000000L));
		cert.setPublicKey(kp.getPublic());
		// The JDK reads this back as a CA with path length 0, since getBasicConstraints returns 0.
		cert.addExtension(new BasicConstraints(true, true, 0));
		// The value 1024 | 512 must come back as JDK key usage indices 5 and 6 set, with index 0
		// clear.
		cert.addExtension(new KeyUsage(true, 1024 | 512));
		cert.addExtension(new SubjectKeyIdentifier(kp.getPublic()));
		SubjectAltName san = new SubjectAltName();
		// The "URI:" prefix picks the name type, and the JDK reports it as type 6 with the URL.
		san.add("URI:http://192.0.2.1/ca");
		cert.addExtension(san);
		cert.sign(kp.getPrivate(), new AlgorithmID("SHA256withECDSA"), "SunEC");

		X509Certificate jdk = (X509Certificate)CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
		jdk.verify(kp.getPublic());
		assertEquals(0, jdk.getBasicConstraints());
		assertTrue(jdk.getKeyUsage()[5] && jdk.getKeyUsage()[6] && !jdk.getKeyUsage()[0]);
		assertEquals("[[6, http://192.0.2.1/ca]]", jdk.getSubjectAlternativeNames().toString());
		assertArrayEquals(new SubjectKeyIdentifier(kp.getPublic()).getKID(),
				new SubjectKeyIdentifier(jdk.getExtensionValue("2.5.29.14")).getKID());
		// The RFC1779 form joins the name components with a comma and a space.
		assertEquals("CN=Writer CA, O=Example Bank, C=KR", jdk.getSubjectX500Principal().getName(
				javax.security.auth.x500.X500Principal.RFC1779));
	}
}
