/*
 * Keystore entry holding a single certificate, with its creation date kept in the inherited date
 * field.
 */
package com.lordara.pki.pkcs12;

import java.security.cert.Certificate;
import java.util.Date;

public class CertificateEntry extends KeyStoreEntry {
	private Certificate cert;

	public CertificateEntry(Certificate cert, Date creationDate) {
		this.cert = cert;
		this.date = creationDate;
	}
	

	/**
	 * The no-argument form leaves the certificate null and stamps the current time.
	 */
	public CertificateEntry() {
		this.cert = null;
		this.date = new Date();
	}
	
	public Date getCreationDate() {
		return date;
	}
	
	public void setCreationDate(Date date) {
		this.date = date;
	}
	

	public Certificate getCertificate() {
		return cert;
	}

	public void setCertificate(Certificate cert) {
		this.cert = cert;
	}
}
