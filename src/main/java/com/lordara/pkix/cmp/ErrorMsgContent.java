/*
 * Models the error body: a status info plus an optional integer code and optional free text.
 * encode writes the two optional parts only when they are set. decode resets both to null before
 * probing for each by tag, INTEGER first and then SEQUENCE.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.useful.ASN1Object;

/**
 * Body of error (23).
 * <br>ErrorMsgContent ::= SEQUENCE {
 * <br>	pKIStatusInfo	PKIStatusInfo,
 * <br>	errorCode		INTEGER		OPTIONAL,
 * <br>	errorDetails	PKIFreeText	OPTIONAL }
 */
public class ErrorMsgContent extends ASN1Object {

	/**
	 * Defaults to a rejection status, so a freshly built error message carries one without further
	 * setup.
	 */
	private PKIStatusInfo statusInfo = new PKIStatusInfo(PKIStatusInfo.REJECTION);
	/**
	 * Kept as Integer so that null can mean the code is absent; setErrorCode boxes the value.
	 */
	private Integer errorCode;
	private PKIFreeText errorDetails;

	public ErrorMsgContent() {
	}

	public PKIStatusInfo getStatusInfo() { return statusInfo; }

	public void setStatusInfo(PKIStatusInfo si) { modified = true; statusInfo = si; }

	/**
	 * @return the error code, or null when absent
	 */
	public Integer getErrorCode() { return errorCode; }

	public void setErrorCode(int code) { modified = true; errorCode = Integer.valueOf(code); }

	/**
	 * The free-text list is created on the first call, so errorDetails stays null, and
	 * getErrorDetail returns null, until some detail is added.
	 */
	public void addErrorDetail(String text) {
		modified = true;
		if (errorDetails == null) {
			errorDetails = new PKIFreeText();
		}
		errorDetails.add(text);
	}

	public String[] getErrorDetail() {
		return (errorDetails == null) ? null : errorDetails.getAllTexts();
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();
		statusInfo.encode(enc);
		if (errorCode != null) {
			enc.encodeInteger(errorCode.intValue());
		}
		if (errorDetails != null) {
			errorDetails.encode(enc);
		}
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();
		statusInfo = new PKIStatusInfo();
		statusInfo.decode(dec);
		errorCode = null;
		if (!dec.nextIsOptional(ASN1Tag.INTEGER)) {
			errorCode = Integer.valueOf(dec.decodeIntegerAsInt());
		}
		errorDetails = null;
		if (!dec.nextIsOptional(ASN1Tag.SEQUENCE)) {
			errorDetails = new PKIFreeText();
			errorDetails.decode(dec);
		}
		dec.endOf(seq);
		modified = true;
	}
}
