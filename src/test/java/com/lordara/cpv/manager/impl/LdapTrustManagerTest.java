/*
 * Starts one in-memory directory and builds the LDAP trust manager over two URLs, the first on a
 * port where nothing listens. It then checks issuer lookup for certificates and for a CRL, and a
 * full path validation in which the directory is the only source of trusted certificates.
 */
package com.lordara.cpv.manager.impl;

import static org.junit.Assert.assertEquals;

import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.CertPathValidator;
import com.lordara.cpv.CrlHosts;
import com.lordara.cpv.TestPki;
import com.lordara.cpv.manager.TrustManager;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The "LDAP" trust manager reading the CA certificates (cACertificate;binary at each CA's DN)
 * from an in-memory directory.
 */
public class LdapTrustManagerTest {

	private static InMemoryDirectoryServer ldap;
	private static TrustManager tm;

	@BeforeClass
	public static void start() throws Exception {
		int port = CrlHosts.freePort();
		ldap = CrlHosts.ldap(port);
		// a directory that is down is skipped
		tm = TrustManager.getInstance("LDAP", new LdapTrustManagerParameters(new ArrayList(Arrays.asList(
				"ldap://127.0.0.1:" + CrlHosts.freePort(), "ldap://127.0.0.1:" + port))));
	}

	@AfterClass
	public static void stop() {
		// True also closes open client connections, so the trust manager's sessions end with the
		// server.
		ldap.shutDown(true);
	}

	@Test
	public void findsIssuersAndValidatesAPath() throws Exception {
		// The issuer is found in the directory under the certificate's issuer DN, where CrlHosts
		// stores each CA's cACertificate.
		assertEquals(TestPki.cert("inter"), tm.findIssuerCert(TestPki.cert("good")));
		assertEquals(TestPki.cert("root"), tm.findIssuerCert(TestPki.cert("inter")));
		assertEquals(TestPki.cert("inter"), tm.findIssuerCert(TestPki.crl()));

		CertPathContext ctx = new CertPathContext(new X509Certificate[] { TestPki.cert("good"), TestPki.cert("inter") });
		ctx.setTrustManager(tm);
		ctx.setCurrentTime(new Date());
		// The path holds only good and inter. root is not in it, so the trust anchor can only have
		// come from the directory.
		assertEquals(TestPki.cert("root"), new CertPathValidator(ctx).validate().getTrustAnchorCert());
	}
}
