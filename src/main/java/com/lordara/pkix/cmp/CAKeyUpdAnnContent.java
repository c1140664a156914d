/*
 * Carries the three certificates of a CA key update announcement in the fixed order oldWithNew,
 * newWithOld, newWithNew, which encode and decode both follow. Encode writes each certificate's
 * own DER bytes through encodeAny and wraps a CertificateEncodingException in an ASN1Exception;
 * decode builds fresh X509CertImpl objects and reads them in sequence.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.x509.X509CertImpl;

/**
 * Body of ckuann (16).
 * <br>CAKeyUpdAnnContent ::= SEQUENCE {
 * <br>	oldWithNew	Certificate,
 * <br>	newWithOld	Certificate,
 * <br>	newWithNew	Certificate }
 */
public class CAKeyUpdAnnContent extends ASN1Object {

	private X509CertImpl oldWithNew;
	private X509CertImpl newWithOld;
	private X509CertImpl newWithNew;

	public CAKeyUpdAnnContent() {
	}

	public void set(X509CertImpl oldWithNew, X509CertImpl newWithOld, X509CertImpl newWithNew) {
		// Marks the content as changed; decode sets the same flag after it reads.
		modified = true;
		this.oldWithNew = oldWithNew;
		this.newWithOld = newWithOld;
		this.newWithNew = newWithNew;
	}

	public X509CertImpl getOldWithNew() { return oldWithNew; }
	public X509CertImpl getNewWithOld() { return newWithOld; }
	public X509CertImpl getNewWithNew() { return newWithNew; }

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();
		try {
			// All three certificates must be set before encoding, since each one is dereferenced
			// here.
			enc.encodeAny(oldWithNew.getEncoded());
			enc.encodeAny(newWithOld.getEncoded());
			enc.encodeAny(newWithNew.getEncoded());
		} catch (java.security.cert.CertificateEncodingException e) {
			throw new ASN1Exception(e);
		}
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();
		oldWithNew = new X509CertImpl();
		oldWithNew.decode(dec);
		newWithOld = new X509CertImpl();
		newWithOld.decode(dec);
		newWithNew = new X509CertImpl();
		newWithNew.decode(dec);
		dec.endOf(seq);
		modified = true;
	}
}
