/*
 * Models a revocation announcement: status, certificate id, two times and optional CRL details. It
 * is filled only through decode, which reads each field in order, resets crlDetails to null and
 * takes it only if a SEQUENCE follows. encode writes the same order back.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.Extensions;
import com.lordara.pkix.cmp.crmf.control.CertId;

import java.util.Date;

/**
 * Body of rann (18).
 * <br>RevAnnContent ::= SEQUENCE {
 * <br>	status				PKIStatus,
 * <br>	certId				CertId,
 * <br>	willBeRevokedAt		GeneralizedTime,
 * <br>	badSinceDate		GeneralizedTime,
 * <br>	crlDetails			Extensions	OPTIONAL }
 */
public class RevAnnContent extends ASN1Object {

	/**
	 * A plain int, not limited to the constants of PKIStatusInfo.
	 */
	private int status;
	private CertId certId = new CertId();
	private Date willBeRevokedAt;
	private Date badSinceDate;
	private Extensions crlDetails;

	public RevAnnContent() {
	}

	public int getStatus() { return status; }
	public CertId getCertId() { return certId; }
	public Date getWillBeRevokedAt() { return willBeRevokedAt; }
	public Date getBadSinceDate() { return badSinceDate; }
	public Extensions getCrlDetails() { return crlDetails; }

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();
		enc.encodeInteger(status);
		certId.encode(enc);
		// Both times are written as GeneralizedTime, willBeRevokedAt before badSinceDate, matching
		// the order in which decode reads them.
		enc.encodeGeneralizedTime(willBeRevokedAt);
		enc.encodeGeneralizedTime(badSinceDate);
		if (crlDetails != null) {
			crlDetails.encode(enc);
		}
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();
		status = dec.decodeIntegerAsInt();
		certId = new CertId();
		certId.decode(dec);
		willBeRevokedAt = dec.decodeGeneralizedTime();
		badSinceDate = dec.decodeGeneralizedTime();
		crlDetails = null;
		if (!dec.nextIsOptional(ASN1Tag.SEQUENCE)) {
			crlDetails = new Extensions();
			crlDetails.decode(dec);
		}
		dec.endOf(seq);
		modified = true;
	}
}
