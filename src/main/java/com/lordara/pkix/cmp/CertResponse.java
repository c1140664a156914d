/*
 * Models one CertResponse: the request id, its status and, optionally, the certified key pair and
 * an opaque rspInfo octet string. encode writes them in ASN.1 order and skips the optional ones
 * that are null. decode resets each optional field to null before probing for it, so absent
 * elements leave nothing behind from earlier content. getIssuedCert reaches through the key pair
 * and yields null when no key pair is held or the key pair carries no plain certificate.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.useful.ASN1Object;

import java.security.cert.Certificate;

/**
 * CertResponse ::= SEQUENCE {
 *     certReqId           INTEGER,
 *     status              PKIStatusInfo,
 *     certifiedKeyPair    CertifiedKeyPair    OPTIONAL,
 *     rspInfo             OCTET STRING        OPTIONAL }
 */
public class CertResponse extends ASN1Object {

	private int certReqId;
	/**
	 * Starts as an empty status so encode can run on a response built with no arguments; the
	 * two-argument constructor replaces it.
	 */
	private PKIStatusInfo status = new PKIStatusInfo();
	private CertifiedKeyPair certifiedKeyPair;
	private byte[] rspInfo;

	public CertResponse() {
	}

	public CertResponse(int certReqId, PKIStatusInfo status) {
		this.certReqId = certReqId;
		this.status = status;
	}

	public int getCertReqId() { return certReqId; }

	public void setCertReqId(int id) { modified = true; certReqId = id; }

	public PKIStatusInfo getStatusInfo() { return status; }

	public void setStatusInfo(PKIStatusInfo status) { modified = true; this.status = status; }

	public CertifiedKeyPair getCertifiedKeyPair() { return certifiedKeyPair; }

	public void setCertifiedKeyPair(CertifiedKeyPair ckp) { modified = true; certifiedKeyPair = ckp; }

	/**
	 * Returns the issued certificate when it is sent in the clear, else null.
	 */
	public Certificate getIssuedCert() {
		return (certifiedKeyPair == null) ? null : certifiedKeyPair.getCertificate();
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();
		enc.encodeInteger(certReqId);
		status.encode(enc);
		if (certifiedKeyPair != null) {
			certifiedKeyPair.encode(enc);
		}
		if (rspInfo != null) {
			enc.encodeOctetString(rspInfo);
		}
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();
		certReqId = dec.decodeIntegerAsInt();
		status = new PKIStatusInfo();
		status.decode(dec);
		certifiedKeyPair = null;
		// The two optional members are told apart by tag: a SEQUENCE here is a CertifiedKeyPair,
		// and an OCTET STRING below is rspInfo. The order matters because the key pair must come
		// before rspInfo.
		if (!dec.nextIsOptional(ASN1Tag.SEQUENCE)) {
			certifiedKeyPair = new CertifiedKeyPair();
			certifiedKeyPair.decode(dec);
		}
		rspInfo = null;
		if (!dec.nextIsOptional(ASN1Tag.OCTETSTRING)) {
			rspInfo = dec.decodeOctetString();
		}
		dec.endOf(seq);
		modified = true;
	}
}
