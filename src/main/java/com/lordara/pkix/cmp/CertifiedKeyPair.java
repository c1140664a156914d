/*
 * Holds the result half of a certificate response: either a plain certificate or an encrypted one,
 * plus an optional encrypted private key and raw publicationInfo bytes. The two setters for the
 * CHOICE clear each other's field, so through them at most one of cert and encCert is set. encode
 * wraps each member in its explicit context tag, and decode picks the CHOICE branch from the tag
 * number it peeks.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pkix.cmp.crmf.EncryptedValue;

/**
 * CertifiedKeyPair ::= SEQUENCE {
 *     certOrEncCert       CertOrEncCert,
 *     privateKey      [0] EncryptedValue      OPTIONAL,
 *     publicationInfo [1] PKIPublicationInfo  OPTIONAL }
 * CertOrEncCert ::= CHOICE {
 *     certificate     [0] Certificate,
 *     encryptedCert   [1] EncryptedValue }
 */
public class CertifiedKeyPair extends ASN1Object {

	private X509CertImpl cert;
	private EncryptedValue encCert;
	private EncryptedValue privateKey;
	private byte[] publicationInfo;

	public CertifiedKeyPair() {
	}

	public X509CertImpl getCertificate() { return cert; }

	public void setCertificate(X509CertImpl cert) {
		modified = true;
		this.cert = cert;
		this.encCert = null;
	}

	public EncryptedValue getEncryptedCert() { return encCert; }

	public void setEncryptedCert(EncryptedValue ev) {
		modified = true;
		this.encCert = ev;
		this.cert = null;
	}

	public EncryptedValue getPrivateKey() { return privateKey; }

	public void setPrivateKey(EncryptedValue ev) {
		modified = true;
		this.privateKey = ev;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();
		int exp;
		// cert takes precedence; the encrypted branch is written only when no certificate is set,
		// under tag [1] as the CHOICE defines.
		if (cert != null) {
			exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
			try {
				// The certificate's own DER is inserted as it is; any failure while getting it is
				// rethrown as ASN1Exception, so callers see a single exception type.
				enc.encodeAny(cert.getEncoded());
			} catch (Exception e) {
				throw new ASN1Exception(e);
			}
		} else {
			exp = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
			encCert.encode(enc);
		}
		enc.endOf(exp);
		if (privateKey != null) {
			exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
			privateKey.encode(enc);
			enc.endOf(exp);
		}
		if (publicationInfo != null) {
			exp = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
			enc.encodeAny(publicationInfo);
			enc.endOf(exp);
		}
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();
		cert = null;
		encCert = null;
		// Peeks the tag number and opens the explicit wrapper with that same number: for [0] a
		// certificate is read, and any other number, such as [1], takes the EncryptedValue branch.
		int tag = ASN1Tag.getTagNumber(dec.peekNextTag());
		int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(tag));
		if (tag == 0) {
			cert = new X509CertImpl();
			cert.decode(dec);
		} else {
			encCert = new EncryptedValue();
			encCert.decode(dec);
		}
		dec.endOf(exp);
		privateKey = null;
		// privateKey [0] and publicationInfo [1] are checked in this order, only after the CHOICE
		// has been consumed, so their tag numbers are not mistaken for the CHOICE's tags.
		if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
			privateKey = new EncryptedValue();
			privateKey.decode(dec);
			dec.endOf(exp);
		}
		publicationInfo = null;
		if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
			exp = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
			publicationInfo = dec.decodeAnyAsByteArray();
			dec.endOf(exp);
		}
		dec.endOf(seq);
		modified = true;
	}
}
