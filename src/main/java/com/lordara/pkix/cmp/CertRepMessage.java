/*
 * Holds and encodes the CertRepMessage body: a list of CA certificates and a list of CertResponse
 * objects, filled either by the add methods or by decode. encode writes the optional CA
 * certificates inside an explicit [1] wrapper before the responses, and decode reads them back in
 * that order. decode clears both lists first, so a reused object is replaced rather than appended
 * to. Every mutator and decode set modified.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.x509.Certificates;

import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Body of ip, cp, kup and ccp.
 * <br>CertRepMessage ::= SEQUENCE {
 * <br>	caPubs		[1] SEQUENCE SIZE (1..MAX) OF Certificate OPTIONAL,
 * <br>	response	SEQUENCE OF CertResponse }
 */
public class CertRepMessage extends ASN1Object {

	private Certificates caPubs = new Certificates();
	private Vector responses = new Vector();

	public CertRepMessage() {
	}

	public void addCAPub(X509Certificate cert) {
		modified = true;
		caPubs.add(cert);
	}

	public X509Certificate[] getCAPubs() {
		return caPubs.getCertificates();
	}

	public void addResponse(CertResponse rsp) {
		modified = true;
		responses.addElement(rsp);
	}

	public int nOfResponses() {
		return responses.size();
	}

	public CertResponse responseAt(int index) {
		return (CertResponse) responses.elementAt(index);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();
		// caPubs is emitted only when at least one certificate was added, because the syntax needs
		// one or more when present; with none, the sequence starts directly with the responses.
		if (caPubs.size() > 0) {
			int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
			caPubs.encode(enc);
			enc.endOf(exp);
		}
		// The response list is mandatory, so it is always written, even when empty.
		int seqOf = enc.encodeSequenceOf();
		for (int i = 0; i < responses.size(); i++) {
			((CertResponse) responses.elementAt(i)).encode(enc);
		}
		enc.endOf(seqOf);
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();
		// Cleared before reading so that certificates from an earlier decode don't survive when
		// the new input has no [1] element.
		caPubs.clear();
		if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
			int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
			caPubs.decode(dec);
			dec.endOf(exp);
		}
		responses.removeAllElements();
		int seqOf = dec.decodeSequenceOf();
		while (!dec.endOf(seqOf)) {
			CertResponse rsp = new CertResponse();
			rsp.decode(dec);
			responses.addElement(rsp);
		}
		dec.endOf(seq);
		modified = true;
	}
}
