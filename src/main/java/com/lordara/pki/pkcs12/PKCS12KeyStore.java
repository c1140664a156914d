/*
 * Holds KeyStore entries in memory by alias and converts them to and from the PKCS12 object only
 * in engineStore and engineLoad. Key entries keep a private key with at most one certificate;
 * certificate entries keep one certificate. engineLoad replaces all entries. engineStore writes
 * key aliases but not certificate-entry aliases, so stored certificates come back under cert0,
 * cert1 and so on.
 */
package com.lordara.pki.pkcs12;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The "PKCS12" KeyStore that LordaraPKCS12Provider registers, kept over the PKCS12 class.
 * PKCS12 hands out its key pairs and certificates without their aliases, so loaded entries are
 * named by position: "key0", "key1", ... for key pairs, "cert0", "cert1", ... for certificates.
 */
public class PKCS12KeyStore extends KeyStoreSpi {

	/**
	 * Maps each alias to a PrivateKeyEntry or a CertificateEntry. As a Hashtable it throws
	 * NullPointerException on a null alias or value, and its enumeration order is not insertion
	 * order.
	 */
	private Hashtable entries = new Hashtable();

	private static class PrivateKeyEntry extends KeyStoreEntry {
		CertificateAndPrivateKey capk;

		PrivateKeyEntry(CertificateAndPrivateKey capk) {
			this.capk = capk;
			setCurrentDate();
		}

		public Date getCreationDate() {
			return date;
		}
	}

	/**
	 * The password is not used; certificate entries and unknown aliases give null.
	 */
	public Key engineGetKey(String alias, char[] password) {
		Object ent = entries.get(alias);
		if (ent instanceof PrivateKeyEntry)
			return ((PrivateKeyEntry) ent).capk.getPrivateKey();
		return null;
	}

	/**
	 * The chain has exactly one element, the stored certificate, which is itself null when the key
	 * was stored without a chain.
	 */
	public Certificate[] engineGetCertificateChain(String alias) {
		Object ent = entries.get(alias);
		if (ent instanceof PrivateKeyEntry)
			return new Certificate[] { ((PrivateKeyEntry) ent).capk.getCertificate() };
		return null;
	}

	public Certificate engineGetCertificate(String alias) {
		Object ent = entries.get(alias);
		if (ent instanceof PrivateKeyEntry)
			return ((PrivateKeyEntry) ent).capk.getCertificate();
		if (ent instanceof CertificateEntry)
			return ((CertificateEntry) ent).getCertificate();
		return null;
	}

	public Date engineGetCreationDate(String alias) {
		KeyStoreEntry ent = (KeyStoreEntry) entries.get(alias);
		return ent == null ? null : ent.getCreationDate();
	}

	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
			throws KeyStoreException {
		if (!(key instanceof PrivateKey))
			throw new KeyStoreException("only private keys can be stored in PKCS12");
		// Only chain[0] is kept. A null or empty chain stores the key with a null certificate, and
		// an existing entry under the same alias is replaced.
		entries.put(alias, new PrivateKeyEntry(new CertificateAndPrivateKey(
				chain == null || chain.length == 0 ? null : chain[0], (PrivateKey) key)));
	}

	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
			throws KeyStoreException {
		throw new KeyStoreException("protected keys are not supported");
	}

	public void engineSetCertificateEntry(String alias, Certificate cert) {
		entries.put(alias, new CertificateEntry(cert, new Date()));
	}

	public void engineDeleteEntry(String alias) {
		entries.remove(alias);
	}

	public Enumeration engineAliases() {
		return entries.keys();
	}

	public boolean engineContainsAlias(String alias) {
		return entries.containsKey(alias);
	}

	public int engineSize() {
		return entries.size();
	}

	public boolean engineIsKeyEntry(String alias) {
		return entries.get(alias) instanceof PrivateKeyEntry;
	}

	public boolean engineIsCertificateEntry(String alias) {
		return entries.get(alias) instanceof CertificateEntry;
	}

	public String engineGetCertificateAlias(Certificate cert) {
		Enumeration e = entries.keys();
		while (e.hasMoreElements()) {
			String alias = (String) e.nextElement();
			// Returns the first match in Hashtable order, so when certificates are duplicated,
			// which alias comes back is not fixed.
			if (cert.equals(engineGetCertificate(alias)))
				return alias;
		}
		return null;
	}

	public void engineStore(OutputStream stream, char[] password) throws IOException {
		PKCS12 pkcs12 = new PKCS12();
		Enumeration e = entries.keys();
		while (e.hasMoreElements()) {
			String alias = (String) e.nextElement();
			Object ent = entries.get(alias);
			if (ent instanceof PrivateKeyEntry) {
				CertificateAndPrivateKey capk = ((PrivateKeyEntry) ent).capk;
				pkcs12.addKeyPair(alias, capk.getPrivateKey(), capk.getCertificate());
			} else {
				// PKCS12.addCertificate receives no alias, so this entry's name is lost when
				// stored.
				pkcs12.addCertificate(((CertificateEntry) ent).getCertificate());
			}
		}
		pkcs12.store(password, stream);
	}

	public void engineLoad(InputStream stream, char[] password)
			throws IOException, CertificateException {
		// The entries are cleared before reading, so a null stream gives an empty store and a
		// failed MAC check also leaves it empty.
		entries.clear();
		if (stream == null)
			return;
		PKCS12 pkcs12 = new PKCS12();
		if (!pkcs12.load(password, stream))
			throw new IOException("PKCS12: MAC verification failed (wrong password?)");
		// Each kind counts from 0: two key pairs and one certificate become key0, key1 and cert0.
		int i = 0;
		Enumeration e = pkcs12.getKeyPairs();
		while (e.hasMoreElements())
			entries.put("key" + (i++), new PrivateKeyEntry((CertificateAndPrivateKey) e.nextElement()));
		i = 0;
		e = pkcs12.getCertificates();
		while (e.hasMoreElements())
			entries.put("cert" + (i++), new CertificateEntry((Certificate) e.nextElement(), new Date()));
	}
}
