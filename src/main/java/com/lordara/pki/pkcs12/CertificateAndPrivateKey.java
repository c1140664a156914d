/*
 * Plain holder pairing a certificate with its private key; neither the constructor nor set checks
 * that the two match or are non-null.
 */
package com.lordara.pki.pkcs12;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public class CertificateAndPrivateKey {
	Certificate cert;
	PrivateKey privkey;

	public CertificateAndPrivateKey(Certificate cert, PrivateKey privkey) {
		this.cert = cert;
		this.privkey = privkey;
	}
	public CertificateAndPrivateKey() {
		
	}

	public Certificate getCertificate() {
		return cert;
	}

	public PrivateKey getPrivateKey() {
		return privkey;
	}
	
	public void set(Certificate cert, PrivateKey privkey ) {
		this.cert = cert;
		this.privkey = privkey;
	}
}
