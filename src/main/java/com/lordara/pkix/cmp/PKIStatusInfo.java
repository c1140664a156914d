/*
 * Models a status info: an integer status with optional free text and failure bits. The constants
 * name the first four status values, but setStatus accepts any int. encode writes the optional
 * parts only when present. decode resets both to null before probing by tag: SEQUENCE for the text
 * and BIT STRING for the failure info.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.useful.ASN1Object;

/**
 * PKIStatusInfo ::= SEQUENCE {
 *     status        PKIStatus,
 *     statusString  PKIFreeText     OPTIONAL,
 *     failInfo      PKIFailInfo     OPTIONAL }
 * PKIStatus ::= INTEGER { granted(0), grantedWithMods(1), rejection(2), waiting(3),
 *     revocationWarning(4), revocationNotification(5), keyUpdateWarning(6) }
 */
public class PKIStatusInfo extends ASN1Object {

	public static final int GRANTED = 0;
	public static final int GRANTED_WITH_MODS = 1;
	public static final int REJECTION = 2;
	public static final int WAITING = 3;

	private int status;
	private PKIFreeText statusString;
	private PKIFailureInfo failInfo;

	public PKIStatusInfo() {
	}

	public PKIStatusInfo(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		modified = true;
		this.status = status;
	}

	public boolean hasFailInfo() {
		return failInfo != null;
	}

	/**
	 * The failure-info object is made on first use, so hasFailInfo stays false until a reason is
	 * set; each later reason goes to that same object.
	 */
	public void setFailInfo(int reason) {
		modified = true;
		if (failInfo == null) {
			failInfo = new PKIFailureInfo();
		}
		failInfo.setFailInfo(reason);
	}

	/**
	 * With no failure info, every reason tests false.
	 */
	public boolean isAReason(int reason) {
		return failInfo != null && failInfo.isAReason(reason);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int id = enc.encodeSequence();
		enc.encodeInteger(status);
		if (statusString != null) {
			statusString.encode(enc);
		}
		if (failInfo != null) {
			failInfo.encode(enc);
		}
		enc.endOf(id);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int id = dec.decodeSequence();
		status = dec.decodeIntegerAsInt();
		statusString = null;
		failInfo = null;
		if (!dec.nextIsOptional(ASN1Tag.SEQUENCE)) {
			statusString = new PKIFreeText();
			statusString.decode(dec);
		}
		if (!dec.nextIsOptional(ASN1Tag.BITSTRING)) {
			failInfo = new PKIFailureInfo();
			failInfo.decode(dec);
		}
		dec.endOf(id);
		modified = true;
	}
}
