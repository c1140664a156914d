/*
 * Reads and writes a password-protected PKCS#12 container holding private keys, certificates and
 * CRLs. load decodes a PFX, checks its MAC, decrypts encrypted safes and key bags, and sorts what
 * it finds into a certificate table and a temporary key table. It then pairs keys with
 * certificates by the hex form of each bag's localKeyId attribute. store works the other way: each
 * key pair becomes a Triple-DES-encrypted key bag plus a certificate bag sharing one localKeyId,
 * and unpaired certificates follow. The whole PFX is MACed with SHA-1 and written as DER; the add
 * methods, load and store share the keyPairs, certs and aliasIndex state.
 */
package com.lordara.pki.pkcs12;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.pki.INISAFEPKI;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Attribute;
import com.lordara.pki.asn1.useful.Attributes;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.pkcs8.PrivateKeyInfo;
import com.lordara.pki.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.pki.util.Hex;
import com.lordara.pki.x509.X509CRLImpl;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.provider.crypto.spec.PBEKeySpec16;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PKCS12 {

	/**
	 * Alias to CertificateAndPrivateKey. Filled by addKeyPair, and by load when a key and a
	 * certificate share a localKeyId.
	 */
	private Hashtable keyPairs = new Hashtable();
	/**
	 * Alias to Certificate for certificates with no matching key; load removes an entry once it
	 * pairs it with a key.
	 */
	private Hashtable certs = new Hashtable();
	/**
	 * Counter for generated "special" aliases, shared by addCertificate and load, so names such as
	 * special0 and special1 stay distinct within one instance.
	 */
	private int aliasIndex = 0;
	/**
	 * When non-null, load writes each CRL it finds to this path; each write reopens the file, so
	 * with several CRLs only the last remains.
	 */
	private String filename;

	public PKCS12() {
		this(null);
	}

	public PKCS12(String filename) {
		this.filename = filename;
	}

	public void addKeyPair(String alias, PrivateKey key, Certificate cert) {
		// Hashtable.put replaces any pair already under this alias and rejects a null alias; store
		// later uses the alias bytes as the localKeyId.
		keyPairs.put(alias, new CertificateAndPrivateKey(cert, key));
	}

	public void addCertificate(Certificate cert) {
		// The first call yields "special0", the next "special1", continuing from whatever load has
		// already consumed.
		String alias = "special" + Integer.toString(aliasIndex++);
		certs.put(alias, cert);
	}

	public PrivateKey getPrivateKey(String alias) {
		return null;
	}

	public Certificate getCertificate(String alias) {
		return null;
	}

	public Enumeration getKeyPairs() {
		return keyPairs.elements();
	}

	public Enumeration getCertificates() {
		return certs.elements();
	}

	/**
	 * Returns the MAC check result instead of throwing on a mismatch, and parsing continues even
	 * when it is false, so callers must test it; any exception raised while parsing or decrypting
	 * is rethrown as an IOException.
	 */
	public boolean load(char password[], InputStream input) throws IOException {

		try {
			PFX pfx = new PFX();
			BERDecoder dec = new BERDecoder(input);
			pfx.decode(dec);
			boolean verified = pfx.verify(password);
			Enumeration safeEnum = pfx.elements();

			// Keys wait here until every safe is read, because a key's certificate may sit in a
			// later safe.
			Hashtable keys = new Hashtable();

			while (safeEnum.hasMoreElements()) {
				SafeContents safe = (SafeContents) safeEnum.nextElement();
				// Only encrypted safes need the password; other modes are read as they are.
				switch (safe.getMode()) {
				case SafeContents.ENCRYPTED_CONTENTS:
					safe.decrypt(password);
					break;
				}
				Enumeration bagEnum = safe.elements();
				while (bagEnum.hasMoreElements()) {

					SafeBag bag = (SafeBag) bagEnum.nextElement();
					Object value = bag.getBagValue();

					if ((value instanceof X509Certificate)
							|| (value instanceof X509CertImpl)) {
						Attributes attrs = bag.getBagAttr();
						String alias;
						if (attrs != null) {
							Enumeration attrEnum = attrs.elements();

							Attribute attr = null;
							// Stops at the first localKeyId; if there is none, attr is left as the
							// last attribute, which is why the name is tested again below.
							while (attrEnum.hasMoreElements()) {
								attr = (Attribute) attrEnum.nextElement();
								if (attr.getAttrName().equals("localKeyId"))
									break;
							}
							if (attr != null) {
								if (attr.getAttrName().equals("localKeyId")) {
									// The attribute value is a DER OCTET STRING whose content is
									// hex-dumped, so a key bag with the same localKeyId bytes
									// yields the same alias string.
									byte[] attrValue = attr.attributeAt(0);
									ByteArrayInputStream bais = new ByteArrayInputStream(
											attrValue);
									alias = Hex.dumpHex(new BERDecoder(bais)
											.decodeOctetString());
								} else {
									alias = "special"
											+ Integer.toString(aliasIndex++);
								}
							} else {
								alias = "special"
										+ Integer.toString(aliasIndex++);
							}
						} else {
							alias = "special" + Integer.toString(aliasIndex++);
						}

						X509Certificate cert = (X509Certificate) value;
						certs.put(alias, cert);
					} else if ((value instanceof PrivateKeyInfo)) {
						Attributes attrs = bag.getBagAttr();
						// Stays empty when there is no localKeyId, and such a key is never paired;
						// if several localKeyId attributes exist, the last one wins.
						String alias = "";
						if (attrs != null) {
							Enumeration attrEnum = attrs.elements();
							while (attrEnum.hasMoreElements()) {
								Attribute attr = (Attribute) attrEnum
										.nextElement();
								if (attr.getAttrName().equals("localKeyId")) {
									byte[] attrValue = attr.attributeAt(0);
									ByteArrayInputStream bais = new ByteArrayInputStream(
											attrValue);
									alias = Hex.dumpHex(new BERDecoder(bais)
											.decodeOctetString());
								}
							}
						}

						PrivateKeyInfo epki = (PrivateKeyInfo) value;
						// Unencrypted PKCS#8 key: the spec chooses a KeyFactory for the key's own
						// algorithm.
						EnhancedPKCS8EncodedKeySpec epkcsspec = new EnhancedPKCS8EncodedKeySpec(
								epki.getEncoded());
						KeyFactory keyFactory = epkcsspec.getKeyFactory();
						PrivateKey privkey = keyFactory
								.generatePrivate(epkcsspec);

						keys.put(alias, privkey);
					} else if (value instanceof EncryptedPrivateKeyInfo) {
						Attributes attrs = bag.getBagAttr();

						String alias = "";

						if (attrs != null) {
							Enumeration attrEnum = attrs.elements();
							while (attrEnum.hasMoreElements()) {
								Attribute attr = (Attribute) attrEnum
										.nextElement();
								if (attr.getAttrName().equals("localKeyId")) {
									byte[] attrValue = attr.attributeAt(0);
									ByteArrayInputStream bais = new ByteArrayInputStream(
											attrValue);
									alias = Hex.dumpHex(new BERDecoder(bais)
											.decodeOctetString());
								}
							}
						}

						EncryptedPrivateKeyInfo epki = (EncryptedPrivateKeyInfo) value;
						AlgorithmID aid = epki.getAlgorithmID();
						String algorithm = aid.getAlgName();

						// The PBE parameters are a SEQUENCE of a salt OCTET STRING then an
						// iteration INTEGER, read in that order; endOf closes the sequence.
						byte[] param = aid.getParameter();
						DERDecoder paramDecoder = new DERDecoder(param);
						int id = paramDecoder.decodeSequence();

						byte[] salt = paramDecoder.decodeOctetString();
						int iteration = paramDecoder.decodeIntegerAsInt();

						paramDecoder.endOf(id);

						// The same algorithm name selects both the secret-key factory and the
						// cipher, so derivation and decryption match.
						PBEKeySpec16 keySpec = new PBEKeySpec16(password);
						SecretKeyFactory secretKeyFactory = SecretKeyFactory
								.getInstance(algorithm);
						SecretKey secKey = secretKeyFactory
								.generateSecret(keySpec);

						PBEParameterSpec paramSpec = new PBEParameterSpec(salt,
								iteration);

						Cipher cipher = Cipher.getInstance(algorithm);
						cipher.init(Cipher.DECRYPT_MODE, secKey, paramSpec);
						byte[] decryptedData = cipher.doFinal(epki
								.getEncryptedData());

						EnhancedPKCS8EncodedKeySpec epkcsspec = new EnhancedPKCS8EncodedKeySpec(
								decryptedData);
						KeyFactory keyFactory = epkcsspec.getKeyFactory();
						PrivateKey privkey = keyFactory
								.generatePrivate(epkcsspec);
						keys.put(alias, privkey);
					} else if (value instanceof CRL) {

						// CRLs are saved only when a filename was given; otherwise they are
						// dropped.
						if (filename != null) {
							X509CRLImpl crl = (X509CRLImpl) value;
							FileOutputStream fos = new FileOutputStream(
									filename);
							fos.write(crl.getEncoded());
							fos.close();
							crl.getEncoded();
						}
					} else {
						// Bags of any other type are skipped, with a note printed only when the
						// global print flag is on.
						if (INISAFEPKI.getInstance().isPrint == true)
							System.out.println("Unknown");
					}
				}
			}

			// A key moves into keyPairs only when its alias is non-empty and a certificate has
			// that alias; unmatched keys are discarded with the local table, and unmatched
			// certificates stay in certs.
			Enumeration keystrs = keys.keys();
			while (keystrs.hasMoreElements()) {
				String keyAlias = (String) keystrs.nextElement();
				if (keyAlias.equals("") || (certs.get(keyAlias) == null)) {
				}
				// no aliases.
				else {
					Certificate cert = (Certificate) certs.remove(keyAlias);
					PrivateKey privkey = (PrivateKey) keys.remove(keyAlias);

					CertificateAndPrivateKey capk = new CertificateAndPrivateKey(
							cert, privkey);
					keyPairs.put(keyAlias, capk);
				}
			}
			return verified;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.toString());
		}
	}

	/**
	 * Key pairs feed both privSC and certSC; the loose certificates in certs go into certSC with
	 * no attributes.
	 */
	public void store(char password[], OutputStream output) throws IOException {
		try {
			SafeContents privSC = new SafeContents();
			SafeContents certSC = new SafeContents();
			PBEKeySpec keySpec = new PBEKeySpec(password);
			SecureRandom random = new SecureRandom();

			Enumeration enu = keyPairs.keys();
			while (enu.hasMoreElements()) {
				String alias = (String) enu.nextElement();
				CertificateAndPrivateKey capk = (CertificateAndPrivateKey) keyPairs
						.get(alias);
				PrivateKey privkey = capk.getPrivateKey();

				// Each key gets a fresh 8-byte salt and a fixed 2048 iterations, encoded as
				// SEQUENCE {salt, iteration}, the same layout load parses.
				byte[] salt = new byte[8];
				random.nextBytes(salt);
				int iteration = 2048;

				DEREncoder enc = new DEREncoder();
				int seqId = enc.encodeSequence();
				enc.encodeOctetString(salt);
				enc.encodeInteger(iteration);
				enc.endOf(seqId);

				String algorithm = "PBEWithSHAAnd3-KeyTripleDES-CBC";

				byte[] unencryptedData = privkey.getEncoded();

				PBEKeySpec16 keySpec16 = new PBEKeySpec16(password);
				SecretKeyFactory secretKeyFactory = SecretKeyFactory
						.getInstance(algorithm);
				SecretKey secKey = secretKeyFactory.generateSecret(keySpec16);

				AlgorithmID algorithmID = new AlgorithmID(algorithm,
						enc.toByteArray());

				PBEParameterSpec paramSpec = new PBEParameterSpec(salt,
						iteration);

				Cipher cipher = Cipher.getInstance(algorithm);
				cipher.init(Cipher.ENCRYPT_MODE, secKey, paramSpec);
				byte[] encryptedData = cipher.doFinal(unencryptedData);

				EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo();
				epki.setEncryptedData(encryptedData);
				epki.setAlgorithmID(algorithmID);

				// localKeyId is the alias bytes wrapped in a DER OCTET STRING; one Attributes
				// object tags both the key bag and its certificate bag so a reader can pair them.
				DEREncoder aliasEnc = new DEREncoder();
				aliasEnc.encodeOctetString(alias.getBytes());

				Attribute attr = new Attribute("localKeyId");
				attr.add(aliasEnc.toByteArray());
				Attributes attrs = new Attributes();
				attrs.add(attr);

				privSC.addEncryptedPrivateKey(epki, attrs);

				Certificate cert = capk.getCertificate();
				certSC.addCertificate(cert, attrs);
			}

			enu = certs.elements();
			while (enu.hasMoreElements()) {
				Certificate cert = (Certificate) enu.nextElement();
				certSC.addCertificate(cert, null);
			}

			// Only the certificate safe is given an encryption algorithm; the keys in privSC are
			// already encrypted one by one.
			certSC.setAlgorithm("PBEWithSHAAnd40BitRC2");

			PFX pfx = new PFX();
			pfx.addSafeContents(privSC);
			pfx.addSafeContents(certSC);
			byte[] macSalt = new byte[8];
			random.nextBytes(macSalt);
			// The MAC uses SHA-1, 2048 iterations and a fresh 8-byte salt; mac runs after both
			// safes are added because it covers their contents.
			pfx.setMacParameter("SHA1", 2048, macSalt);
			pfx.mac(password);

			DEREncoder enc = new DEREncoder();
			pfx.encode(enc);
			// The whole PFX is encoded in memory and written in one call; the stream is left open
			// for the caller.
			output.write(enc.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.toString());
		}
	}
}
