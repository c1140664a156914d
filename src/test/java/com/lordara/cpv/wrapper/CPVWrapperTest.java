package com.lordara.cpv.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.lordara.cpv.TestPki;
import com.lordara.cpv.exception.CertRevokedException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Test;

/**
 * CPVWrapper set up from a properties file, as OCSPManager uses it for the responder's
 * certificate: the "Default" trust manager with the root, the "CRL" status manager with inter's
 * CRL.
 */
public class CPVWrapperTest {

	/**
	 * This needs the resources as plain files. A resource inside a jar has no File path, and
	 * File(URI) throws.
	 */
	private static String path(String name) throws Exception {
		return new File(TestPki.class.getResource("/com/lordara/cpv/" + name).toURI()).getPath();
	}

	private static File config(Properties p) throws Exception {
		File f = File.createTempFile("cpv", ".properties");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		p.store(out, null);
		out.close();
		return f;
	}

	@Test
	public void validatesFromTheConfiguredCategory() throws Exception {
		Properties p = new Properties();
		// "|" separates several certificate paths in one property.
		p.setProperty("ocsp.TRUST_CERTS", path("root.der") + "|" + path("inter.der"));
		p.setProperty("ocsp.CHECK_CERT_STATUS", "true");
		p.setProperty("ocsp.USER_CRLS", path("inter.crl"));
		// signature checks of certificates and of CRLs read by the library need the provider
		// whose name is hidden (VERIFY_CRL is off by default)
		p.setProperty("ocsp.VERIFY_CERT_SIGN", "false");
		File f = config(p);

		CPVWrapper w = CPVWrapper.getInstance(f.getPath(), "ocsp");
		// Instances are cached per file path and category, so the second call returns the same
		// object.
		assertSame(w, CPVWrapper.getInstance(f.getPath(), "ocsp"));
		// Inter is listed in TRUST_CERTS, so it serves as the anchor for "ocsp" directly.
		assertEquals(TestPki.cert("inter"), w.validate(TestPki.cert("ocsp")).getTrustAnchorCert());
		try {
			w.validate(TestPki.cert("revoked"));
			fail("validated");
		} catch (CertRevokedException expected) {
		}
	}

	@Test
	public void aConfigThatCouldNotBeReadIsReadOnceItCan() throws Exception {
		// a folder stands where the file will be: it exists but cannot be read as a file
		File f = java.nio.file.Files.createTempDirectory("cpv").toFile();
		try {
			CPVWrapper.getInstance(f.getPath(), "ocsp");
			fail("read a folder");
		} catch (Exception expected) {
		}
		// The folder is empty, so delete removes it and a file can take the same path.
		f.delete();
		Properties p = new Properties();
		p.setProperty("ocsp.TRUST_CERTS", path("root.der"));
		p.setProperty("ocsp.VERIFY_CERT_SIGN", "false");
		FileOutputStream out = new FileOutputStream(f);
		p.store(out, null);
		out.close();
		f.deleteOnExit();

		// Same path as the failed call, which shows that the failure was not cached.
		CPVWrapper w = CPVWrapper.getInstance(f.getPath(), "ocsp");
		assertEquals(TestPki.cert("root"), w.validate(TestPki.cert("inter")).getTrustAnchorCert());
	}
}
