/*
 * Starts the three CrlHosts servers once for the class and stops them afterwards, then runs each
 * transporter kind against them and against a local file. assertFetchedThenNoProvider passes only
 * when getCRL fails with a NoSuchProviderException cause, which shows the bytes arrived and the
 * failure came at parsing. failure returns the cause's simple name, or the message when there is
 * no cause, so a test can tell a missing resource from a parse failure.
 */
package com.lordara.cpv.crl.fetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.cpv.CrlHosts;
import com.lordara.cpv.TestPki;
import com.lordara.cpv.crl.fetcher.impl.FileTransporter;
import com.lordara.cpv.crl.fetcher.impl.FtpTransporter;
import com.lordara.cpv.crl.fetcher.impl.HttpTransporter;
import com.lordara.cpv.crl.fetcher.impl.LdapTransporter;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.NoSuchProviderException;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CRL transporters (what TransporterFactory.main and each transporter's main do) against
 * local servers serving the openssl-made inter.crl. Each one gets the CRL's bytes, then parses
 * them with CertificateFactory.getInstance("X.509", "Lordara"); no provider has that name (the
 * provider's name is a hidden string), so every fetch ends there.
 */
public class TransporterTest {

	private static HttpServer http;
	private static InMemoryDirectoryServer ldap;
	private static FtpServer ftp;
	private static int httpPort, ldapPort, ftpPort;

	@BeforeClass
	public static void startHosts() throws Exception {
		// Each server binds before the next port is picked, so the system cannot hand the same
		// port out twice.
		httpPort = CrlHosts.freePort();
		http = CrlHosts.http(httpPort);
		ldapPort = CrlHosts.freePort();
		ldap = CrlHosts.ldap(ldapPort);
		ftpPort = CrlHosts.freePort();
		ftp = CrlHosts.ftp(ftpPort);
	}

	@AfterClass
	public static void stopHosts() {
		// Zero means HTTP exchanges in progress are not waited for; true closes the LDAP server's
		// open client connections.
		http.stop(0);
		ldap.shutDown(true);
		ftp.stop();
	}

	private static void assertFetchedThenNoProvider(CRLDataTransporter t) {
		try {
			t.getCRL();
			// fail throws AssertionError, which the catch below does not intercept, so a
			// successful parse fails the test.
			fail("parsed without the Lordara provider");
		} catch (TransportException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof NoSuchProviderException);
		}
	}

	private static String failure(CRLDataTransporter t) {
		try {
			t.getCRL();
			fail("no failure");
			// Unreachable, since fail always throws. It is needed only because the compiler
			// requires a return on this path.
			return null;
		} catch (TransportException e) {
			return e.getCause() != null ? e.getCause().getClass().getSimpleName() : e.getMessage();
		}
	}

	@Test
	public void httpTransporterFetchesTheCRL() {
		assertFetchedThenNoProvider(new HttpTransporter(
				"http://127.0.0.1:" + httpPort + "/CRL/SampleCA.crl", "x-www-form-urlencoded"));
		// The header recorded by the HTTP server proves the transporter sent the given content
		// type as Content-type.
		assertEquals("x-www-form-urlencoded", CrlHosts.lastContentType);
		// a missing CRL is an HTTP error before any parsing
		assertEquals(FileNotFoundException.class.getSimpleName(),
				failure(new HttpTransporter("http://127.0.0.1:" + httpPort + "/CRL/none.crl")));
	}

	@Test(expected = UnsupportedOperationException.class)
	public void httpsIsNotSupported() throws Exception {
		new HttpTransporter("https://127.0.0.1:" + httpPort + "/CRL/SampleCA.crl").getCRL();
	}

	@Test
	public void ldapTransporterFetchesTheCRLAttribute() {
		String base = "ldap://127.0.0.1:" + ldapPort + "/";
		// This is the entry that CrlHosts.main prints as the default LDAP location.
		assertFetchedThenNoProvider(new LdapTransporter(base + "ou=dp2p12438,ou=LicensedCA,o=yessign,c=kr"));
		// the attribute named in the URL, and a one-level search under the CA
		assertFetchedThenNoProvider(new LdapTransporter(
				base + "o=Lordara%20Test,c=KR?certificateRevocationList?one"));
		// an entry without a CRL
		assertEquals("certificateRevocationList attribute cannot be found.",
				failure(new LdapTransporter(base + "o=yessign,c=kr")));
		// for a delta CRL the deltaRevocationList attribute is read, which the entry lacks
		LdapTransporter delta = new LdapTransporter(base + "ou=dp2p12438,ou=LicensedCA,o=yessign,c=kr");
		// With the delta flag set, the expected message is the same one as for an entry holding no
		// CRL.
		delta.setForDeltaCrl(true);
		assertEquals("certificateRevocationList attribute cannot be found.", failure(delta));
	}

	@Test
	public void ftpTransporterFetchesTheCRL() {
		assertFetchedThenNoProvider(new FtpTransporter("ftp://127.0.0.1:" + ftpPort + "/pub/TestCA.crl"));
		assertEquals(FileNotFoundException.class.getSimpleName(),
				failure(new FtpTransporter("ftp://127.0.0.1:" + ftpPort + "/pub/none.crl")));
	}

	@Test
	public void fileTransportersReadALocalCRL() throws Exception {
		// A temporary file with the same CRL bytes, so the local transporters read exactly what
		// the servers send.
		File f = File.createTempFile("cpv", ".crl");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(TestPki.bytes("inter.crl"));
		out.close();
		assertFetchedThenNoProvider(new FileTransporter(f.getPath()));
		// A file: URL given to FtpTransporter also reaches the parse step, matching the factory's
		// mapping of file: to FtpTransporter.
		assertFetchedThenNoProvider(new FtpTransporter(f.toURI().toURL()));
		assertEquals(FileNotFoundException.class.getSimpleName(),
				failure(new FileTransporter(f.getPath() + ".none")));
	}

	@Test
	public void factoryChoosesTheTransporterByScheme() {
		// The leading space and upper-case scheme still yield HttpTransporter. https maps there
		// too, even though that transporter refuses https when fetching.
		assertEquals(HttpTransporter.class, TransporterFactory.getInstance(" HTTP://h/a.crl").getClass());
		assertEquals(HttpTransporter.class, TransporterFactory.getInstance("https://h/a.crl").getClass());
		assertEquals(LdapTransporter.class, TransporterFactory.getInstance("ldap://h/o=x").getClass());
		assertEquals(FtpTransporter.class, TransporterFactory.getInstance("ftp://h/a.crl").getClass());
		assertEquals(FtpTransporter.class, TransporterFactory.getInstance("file:/a.crl").getClass());
		// A bare path with no scheme gets FileTransporter.
		assertEquals(FileTransporter.class, TransporterFactory.getInstance("/tmp/a.crl").getClass());
	}
}
