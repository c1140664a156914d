package com.lordara.cpv.crl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.cpv.TestPki;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.manager.impl.DefaultTrustManagerParameters;
import com.lordara.pki.x509.CRLs;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * CRLChecker on the openssl-made certificates: with the user's CRLs, and with distribution
 * points (which the leaves do not have).
 */
public class CRLCheckerTest {

	/**
	 * The trust manager holds root and inter. The user CRLs hold inter.crl, so the status is
	 * decided without fetching anything.
	 */
	private static CRLChecker checker(String cert) throws Exception {
		TrustManager tm = TrustManager.getInstance("Default", new DefaultTrustManagerParameters(
				new ArrayList(Arrays.asList(TestPki.cert("root"), TestPki.cert("inter")))));
		CRLChecker c = new CRLChecker(TestPki.cert(cert), tm);
		CRLs crls = new CRLs();
		crls.add(TestPki.crl());
		c.setUserCRLs(crls);
		return c;
	}

	@Test
	public void statusFromTheUsersCRL() throws Exception {
		CRLChecker good = checker("good");
		assertFalse(good.isRevoked());
		// -1 is the status of a certificate the CRL does not list. 255, in the tests below, means
		// undetermined.
		assertEquals(-1, good.getCertStatus());
		assertNull(good.getRevokeDate());

		CRLChecker revoked = checker("revoked");
		assertTrue(revoked.isRevoked());
		assertEquals(1, revoked.getCertStatus()); // keyCompromise
		assertEquals(TestPki.crl().getRevokedCertificate(TestPki.cert("revoked").getSerialNumber())
				.getRevocationDate(), revoked.getRevokeDate());
	}

	@Test
	public void aCRLThatDoesNotCoverTheConcernedReasonsLeavesTheStatusOpen() throws Exception {
		// a CRL without distribution point covers all reasons; once every reason is masked as
		// covered, nothing is left for it to decide
		CRLChecker c = checker("revoked");
		c.setConcernedReasonMask(new boolean[] { true, true, true, true, true, true, true, true, true });
		assertEquals(255, c.getCertStatus());
		assertFalse(c.isRevoked());
	}

	@Test
	public void withoutDistributionPoints() throws Exception {
		X509Certificate good = TestPki.cert("good");
		try {
			// With no distribution point and no look-up by issuer name, getCertStatus throws
			// instead of returning a status.
			new CRLChecker(good).getCertStatus();
			fail("no distribution point");
		} catch (CRLException expected) {
		}
		// looked up under the issuer's name: the CRL store names its cache folders with
		// MessageDigest.getInstance("SHA1", "Lordara"), whose provider name is hidden, so no CRL is
		// found and the status stays undetermined
		CRLChecker c = new CRLChecker(good);
		c.setLookUpCRLWithNoDP(true);
		assertEquals(255, c.getCertStatus());
	}

	@Test
	public void aDeltaThatDoesNotMatchTheBaseCRLIsNotUsed() throws Exception {
		// a CRL of inter's name listing "good", but no delta CRL (no delta indicator) and with a
		// signature that does not verify
		X509Certificate good = TestPki.cert("good");
		// The CRL is built by hand, so no CA key is needed. Its signature is 128 zero bytes, which
		// cannot verify.
		org.bouncycastle.asn1.x509.V2TBSCertListGenerator g = new org.bouncycastle.asn1.x509.V2TBSCertListGenerator();
		org.bouncycastle.asn1.x509.AlgorithmIdentifier alg = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
				org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.sha256WithRSAEncryption, org.bouncycastle.asn1.DERNull.INSTANCE);
		g.setSignature(alg);
		g.setIssuer(org.bouncycastle.asn1.x500.X500Name.getInstance(TestPki.cert("inter").getSubjectX500Principal().getEncoded()));
		g.setThisUpdate(new org.bouncycastle.asn1.x509.Time(new java.util.Date()));
		// 86400000 ms is 24 hours, so the CRL is current while the test runs.
		g.setNextUpdate(new org.bouncycastle.asn1.x509.Time(new java.util.Date(System.currentTimeMillis() + 86400000L)));
		// Reason code 1 is keyCompromise, the same reason the base CRL gives for "revoked".
		g.addCRLEntry(new org.bouncycastle.asn1.ASN1Integer(good.getSerialNumber()), new org.bouncycastle.asn1.x509.Time(new java.util.Date()), 1);
		byte[] der = new org.bouncycastle.asn1.DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
				g.generateTBSCertList(), alg, new org.bouncycastle.asn1.DERBitString(new byte[128]) }).getEncoded();
		CRLs deltas = new CRLs();
		deltas.add((java.security.cert.X509CRL) java.security.cert.CertificateFactory.getInstance("X.509").generateCRL(new java.io.ByteArrayInputStream(der)));

		TrustManager tm = TrustManager.getInstance("Default", new DefaultTrustManagerParameters(
				new ArrayList(Arrays.asList(TestPki.cert("root"), TestPki.cert("inter")))));
		CRLChecker c = new CRLChecker(good, tm, true, true);
		CRLs crls = new CRLs();
		crls.add(TestPki.crl());
		c.setUserCRLs(crls);
		c.setUserDeltaCRLs(deltas);
		assertFalse(c.isRevoked());
		// The status stays -1 from the base CRL, which does not list "good".
		assertEquals(-1, c.getCertStatus());
	}
}
