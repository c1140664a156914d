package com.lordara.cpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lordara.cpv.exception.CertRevokedException;
import com.lordara.cpv.exception.CertTimeVerifyFailException;
import com.lordara.cpv.exception.InvalidTrustAnchorException;
import com.lordara.cpv.exception.NotCACertificateException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.manager.impl.CRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.DefaultTrustManagerParameters;
import com.lordara.pki.x509.CRLs;

import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * Path validation of the openssl-made chain root -> inter -> leaf, with the "Default" trust
 * manager (root trusted) and the "CRL" status manager given inter's CRL. Certificate signatures
 * are checked only with verifyCertSign on, and that check asks for the provider whose name is
 * hidden (LordaraProvider.NAME), so it stops there.
 */
public class CertPathValidatorTest {

	private static TrustManager trust(String... names) throws Exception {
		// A raw list, typed the way DefaultTrustManagerParameters takes it.
		ArrayList list = new ArrayList();
		for (String n : names)
			list.add(TestPki.cert(n));
		return TrustManager.getInstance("Default", new DefaultTrustManagerParameters(list));
	}

	private static CertPathContext context(X509Certificate leaf, CRLs crls) throws Exception {
		// The path runs leaf first, then its issuer. The root is not in the path; it comes from
		// the trust manager.
		CertPathContext ctx = new CertPathContext(new X509Certificate[] { leaf, TestPki.cert("inter") });
		TrustManager tm = trust("root");
		ctx.setTrustManager(tm);
		ctx.setCurrentTime(new Date());
		CRLCertStatusManagerParameters params = new CRLCertStatusManagerParameters();
		// Both root and inter are trusted as CRL issuers, since the CRL given is inter's.
		params.setCrlIssuerManager(trust("root", "inter"));
		// The CRL's signature is checked against its issuer, and only the CRLs given here are
		// used.
		params.setVerifyCRL(true);
		params.setUseUserDefinedCRL(true);
		params.setUserDefinedCompleteCRLs(crls);
		ctx.setCertStatusChecker(CertStatusManager.getInstance("CRL", params));
		ctx.setCheckCertStatus(true);
		return ctx;
	}

	private static CRLs interCRL() throws Exception {
		CRLs crls = new CRLs();
		crls.add(TestPki.crl());
		return crls;
	}

	private static void assertFails(CertPathContext ctx, Class<? extends PathValidateException> expected) {
		try {
			new CertPathValidator(ctx).validate();
			fail("validated");
		} catch (PathValidateException e) {
			// The exact class is compared, so a subclass of the expected exception fails.
			assertEquals(expected, e.getClass());
		}
	}

	@Test
	public void goodLeafValidatesToTheRoot() throws Exception {
		CertPathValidateResult result = new CertPathValidator(context(TestPki.cert("good"), interCRL())).validate();
		assertEquals(TestPki.cert("root"), result.getTrustAnchorCert());
		assertEquals(TestPki.cert("good").getPublicKey(), result.getPublicKey());
		// no certificate policies: no valid policy tree
		assertNull(result.getPolicyTree());
	}

	@Test
	public void revokedLeafFails() throws Exception {
		assertFails(context(TestPki.cert("revoked"), interCRL()), CertRevokedException.class);
	}

	@Test
	public void signatureCheckStopsAtTheHiddenProviderName() throws Exception {
		CertPathContext ctx = context(TestPki.cert("good"), interCRL());
		ctx.setVerifyCertSign(true);
		try {
			new CertPathValidator(ctx).validate();
			fail("validated");
		} catch (IllegalArgumentException e) {
			// Signature.getInstance(alg, LordaraProvider.NAME) with the name still empty
			assertEquals("missing provider", e.getMessage());
		}
	}

	@Test
	public void expiredLeafFails() throws Exception {
		assertFails(context(TestPki.cert("expired"), interCRL()), CertTimeVerifyFailException.class);
	}

	@Test
	public void issuerThatIsNoCAFails() throws Exception {
		// good is not signed by ocsp, so only the CA rule is looked at
		CertPathContext ctx = new CertPathContext(new X509Certificate[] { TestPki.cert("good"), TestPki.cert("ocsp") });
		// Trusting inter directly puts ocsp in the issuer's place, where the CA rule rejects it.
		ctx.setTrustManager(trust("inter"));
		ctx.setCurrentTime(new Date());
		assertFails(ctx, NotCACertificateException.class);
	}

	@Test
	public void statusIsUndeterminedWithoutAFittingCRL() throws Exception {
		// a CRL that does not verify with its issuer's key is skipped, so no CRL covers the leaf
		byte[] der = TestPki.bytes("inter.crl");
		// Flipping a bit near the end changes the signature value: the CRL still parses but no
		// longer verifies.
		der[der.length - 5] ^= 1;
		CRLs crls = new CRLs();
		crls.add((java.security.cert.X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der)));
		CertPathContext ctx = context(TestPki.cert("revoked"), crls);
		assertFails(ctx, UndeterminedCertStatusException.class);

		// With this set, the same revoked leaf validates, because no CRL that verifies says
		// otherwise.
		ctx.setIgnoreUndeterminedCertStatus(true);
		new CertPathValidator(ctx).validate();
	}

	@Test
	public void noTrustManagerMeansNoTrustAnchor() throws Exception {
		CertPathContext ctx = context(TestPki.cert("good"), interCRL());
		// With no trust manager there is no trust anchor, and that gives a PathValidateException
		// rather than a NullPointerException.
		ctx.setTrustManager(null);
		assertFails(ctx, InvalidTrustAnchorException.class);
	}
}
