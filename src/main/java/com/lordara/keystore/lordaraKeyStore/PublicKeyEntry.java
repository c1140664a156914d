/*
 * Holds one private-key entry: the private key in PKCS#8 encrypted form, the issuer name, serial
 * number and subject key identifier of the chain's leaf certificate, and the certificate chain.
 * Both filling constructors first sort the chain so the leaf is at index 0, then read the
 * identifying fields from it. One takes an already encrypted key; the other encrypts a plain key
 * under a password. encode and decode write and read one ASN.1 SEQUENCE in the same field order,
 * and getPrivateKey reverses the password encryption.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.pkcs8.PrivateKeyInfo;
import com.lordara.pki.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class PublicKeyEntry implements ASN1Type {

	EncryptedPrivateKeyInfo encryptedKeyInfo;

	Name issuerName;

	BigInteger serialNumber;

	byte[] subjectKeyId;

	/**
	 * Leaf-first when built by a constructor; after decode, in the order the certificates were
	 * stored.
	 */
	Certificate[] certChain;

	/**
	 * decode fills these two members in place through their own decode methods, so they must exist
	 * before decode is called.
	 */
	public PublicKeyEntry() {

		encryptedKeyInfo = new EncryptedPrivateKeyInfo();

		issuerName = new Name();
	}

	public PublicKeyEntry(EncryptedPrivateKeyInfo encryptedKeyInfo,
			Certificate[] certChain) {

		this.encryptedKeyInfo = encryptedKeyInfo;

		this.certChain = sortCertificate(certChain);

		IssuerAndSerialNumber ias = null;

		// Index 0 is the leaf only because sortCertificate ran first, so the identifying fields
		// come from the end-entity certificate.
		ias = TBMKeyStore.getIssuerAndSerialNumber(this.certChain[0]);

		issuerName = ias.getName();

		serialNumber = ias.getSerialNumber();

		subjectKeyId = TBMKeyStore.getSubjectKeyIdentifier(this.certChain[0]);
	}

	public PublicKeyEntry(PrivateKey prvKey, Certificate[] certChain,
			AlgorithmID algId, char[] password) throws EnhancedKeyStoreException {

		PBEKeySpec ks = null;

		try {

			ks = new PBEKeySpec(password);

			PrivateKeyInfo prvKeyInfo = new PrivateKeyInfo(prvKey);

			encryptedKeyInfo = new EncryptedPrivateKeyInfo(prvKeyInfo, ks,
					algId);

			this.certChain = sortCertificate(certChain);

			IssuerAndSerialNumber ias = null;

			ias = TBMKeyStore.getIssuerAndSerialNumber(this.certChain[0]);

			issuerName = ias.getName();

			serialNumber = ias.getSerialNumber();

			subjectKeyId = TBMKeyStore
					.getSubjectKeyIdentifier(this.certChain[0]);

		} catch (Exception e) {

			// Any failure is printed and rethrown carrying only the original exception's text, and
			// an empty chain counts as a failure.
			e.printStackTrace();

			throw new EnhancedKeyStoreException(e.toString());
		}
	}

	/*
	 * Orders the chain so that the end-entity certificate comes first,
	 * followed by each certificate's issuer.
	 */
	public static Certificate[] sortCertificate(Certificate[] chain) {

		// A nonzero TBMKeyStore.guard stops each loop after one pass; the notes below follow guard
		// at zero.
		int guard = TBMKeyStore.guard;

		Certificate[] sortedChain = new Certificate[chain.length];

		int i = 0;

		int j = 0;

		boolean found = false;

		int last = 0;

		sortedChain[0] = null;

		// First pass looks for a leaf, a certificate whose subject is the issuer of no chain
		// member. A match breaks the inner loop with found false, and no match leaves found true.
		// If several leaves exist, the last one wins.
		for (i = 0; i < chain.length; i++) {

			X509Certificate effectiveCert = (X509Certificate) chain[i];

			for (j = 0; j < chain.length; j++) {

				X509Certificate issuerCert = (X509Certificate) chain[j];

				if (effectiveCert.getSubjectDN().toString().equals(
						issuerCert.getIssuerDN().toString())) {

					// A certificate matching itself is self-signed and is kept as the fallback
					// head, but only if this is the first match for i.
					if (i == j) {

						last = i;
					}

					if (guard == 0) {
						found = false;
						break;
					}
				}

				found = true;

				if (guard != 0) {
					break;
				}
			}

			if (found) {

				sortedChain[0] = chain[i];
			}
			if (guard != 0) {
				break;
			}
		}

		// No leaf was found, as with a lone self-signed certificate: the recorded self-signed one,
		// or chain[0] by default, becomes the head.
		if (sortedChain[0] == null) {

			sortedChain[0] = chain[last];
		}

		// Second pass appends the first member whose subject string equals the placed
		// certificate's issuer string. Example: [root, intermediate, leaf] becomes [leaf,
		// intermediate, root]. If no issuer is present, the pass stops and later slots stay null.
		for (i = 0; i < chain.length - 1; i++) {

			X509Certificate effectiveCert = (X509Certificate) sortedChain[i];

			for (j = 0; j < chain.length; j++) {

				X509Certificate issuerCert = (X509Certificate) chain[j];

				if (effectiveCert.getIssuerDN().toString().equals(
						issuerCert.getSubjectDN().toString())) {

					sortedChain[i + 1] = chain[j];

					if (guard == 0) {
						found = false;
						break;
					}
				}

				found = true;

				if (guard != 0) {
					break;
				}
			}

			if (found || guard != 0) {

				break;
			}
		}
		return sortedChain;
	}

	/**
	 * Reads the fields in the order encode writes them and collects certificates until endOf
	 * reports the end of the inner SEQUENCE OF.
	 */
	public void decode(ASN1Decoder decoder) throws ASN1Exception {

		int guard = TBMKeyStore.guard;

		int outerTag = decoder.decodeSequence();

		encryptedKeyInfo.decode(decoder);

		issuerName.decode(decoder);

		serialNumber = decoder.decodeInteger();

		subjectKeyId = decoder.decodeOctetString();

		int innerTag = decoder.decodeSequenceOf();

		Vector certList = new Vector();

		while (!decoder.endOf(innerTag)) {

			X509CertImpl cert = new X509CertImpl();

			cert.decode(decoder);

			certList.addElement(cert);

			if (guard != 0) {
				break;
			}
		}

		certChain = new Certificate[certList.size()];

		for (int i = 0; i < certList.size(); i++) {

			certChain[i] = (Certificate) certList.elementAt(i);

			if (guard != 0) {
				break;
			}
		}

		decoder.endOf(outerTag);
	}

	public void encode(ASN1Encoder encoder) throws ASN1Exception {

		int guard = TBMKeyStore.guard;

		int outerTag = encoder.encodeSequence();

		encryptedKeyInfo.encode(encoder);

		issuerName.encode(encoder);

		encoder.encodeInteger(serialNumber);

		encoder.encodeOctetString(subjectKeyId);

		int innerTag = encoder.encodeSequenceOf();

		try {

			for (int i = 0; i < certChain.length; i++) {

				if (certChain[i] instanceof X509CertImpl) {

					((X509CertImpl) certChain[i]).encode(encoder);

					if (guard == 0) {
						continue;
					}
				}

				// Other Certificate types are turned into DER with getEncoded and re-parsed as
				// X509CertImpl so the encoder can write them; errors surface as ASN1Exception.
				byte[] certE = certChain[i].getEncoded();

				X509CertImpl X509Cert = new X509CertImpl(certE);

				X509Cert.encode(encoder);

				if (guard != 0) {
					break;
				}
			}
		} catch (Exception e) {

			throw new ASN1Exception(e.toString());
		}

		encoder.endOf(innerTag);

		encoder.endOf(outerTag);
	}

	public Certificate[] getCertChain() {

		return certChain;
	}

	public PrivateKey getPrivateKey(char[] password)
			throws EnhancedKeyStoreException {

		try {

			PBEKeySpec ks = null;

			ks = new PBEKeySpec(password);

			// A wrong password or corrupt data makes decrypt throw, which is reported as
			// EnhancedKeyStoreException.
			PrivateKey prvKey = encryptedKeyInfo.decrypt(ks);

			return prvKey;

		} catch (Exception e) {

			e.printStackTrace();

			throw new EnhancedKeyStoreException(e.toString());
		}
	}

}
