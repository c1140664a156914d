/*
 * Trust manager whose checkCertificate accepts every certificate by returning true.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import java.security.cert.X509Certificate;

public class PKCS7ManageCert implements PKCS7TrustManager {
	
	public boolean checkCertificate( X509Certificate cert ) {
		return true;
	}
}
