/*
 * Models one revocation request entry: a certificate template naming the certificate, plus
 * optional CRL entry extensions. encode writes the template and then the extensions if set. decode
 * builds a fresh template, resets the extensions to null, and reads them only when a SEQUENCE
 * follows the template.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.Extensions;
import com.lordara.pkix.cmp.crmf.CertTemplate;

/**
 * One revocation request of an rr body.
 * <br>RevDetails ::= SEQUENCE {
 * <br>	certDetails		CertTemplate,
 * <br>	crlEntryDetails	Extensions	OPTIONAL }
 */
public class RevDetails extends ASN1Object {

	/**
	 * A default empty template lets a RevDetails built with no arguments encode; the other
	 * constructor replaces it with the caller's template by reference.
	 */
	private CertTemplate certDetails = new CertTemplate();
	private Extensions crlEntryDetails;

	public RevDetails() {
	}

	public RevDetails(CertTemplate certDetails) {
		this.certDetails = certDetails;
	}

	public CertTemplate getCertDetails() { return certDetails; }

	public void setCertDetails(CertTemplate t) { modified = true; certDetails = t; }

	public Extensions getCrlEntryDetails() { return crlEntryDetails; }

	public void setCrlEntryDetails(Extensions e) { modified = true; crlEntryDetails = e; }

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();
		certDetails.encode(enc);
		if (crlEntryDetails != null) {
			crlEntryDetails.encode(enc);
		}
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();
		certDetails = new CertTemplate();
		certDetails.decode(dec);
		crlEntryDetails = null;
		if (!dec.nextIsOptional(ASN1Tag.SEQUENCE)) {
			crlEntryDetails = new Extensions();
			crlEntryDetails.decode(dec);
		}
		dec.endOf(seq);
		modified = true;
	}
}
