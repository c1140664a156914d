package com.lordara.pki.ocsp.util;

import com.lordara.cpv.util.CertUtil;

import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * Certificate loading for the OCSP client; the work is CertUtil's (DER or PEM).
 */
public class CertificateUtil {

	/**
	 * Delegates to CertUtil. This form declares any Exception, the file form only IOException.
	 */
	public static X509Certificate loadCertificate(byte[] cert) throws Exception {
		return CertUtil.loadCertificate(cert);
	}

	public static X509Certificate loadCertFromFile(String path) throws IOException {
		return CertUtil.loadCertificate(path);
	}
}
