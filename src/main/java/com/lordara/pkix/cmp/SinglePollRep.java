package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;

/**
 * The complete syntax of PollRepContent is as follows:
 * <pre>
 * PollRepContent ::= SEQUENCE OF SEQUENCE  { 
 *     CertReqId INTEGER, 
 *     checkAfter INTEGER, -- time in seconds 
 *     reason PKIFreeText OPTIONAL } 
 * </pre>
 */
public class SinglePollRep implements ASN1Type {
	private PKIFreeText reason;
	private int reqId;
	private int checkAfter;

	public SinglePollRep() {
	}

	/**
	 * Creates a SinglePollRep.
	 *
	 * @param _requestId  certificate request id
	 * @param _checkAfter time interval(in second) until next polling.
	 */
	public SinglePollRep(int _requestId, int _checkAfter) {
		reqId = _requestId;
		checkAfter = _checkAfter;
	}

	/**
	 * Creates a SinglePollRep.
	 *
	 * @param _requestId  certificate request id
	 * @param _checkAfter time interval (in second) until next polling.
	 * @param _reason     a text describing the cause to delay.
	 */
	public SinglePollRep(int _requestId, int _checkAfter, String _reason) {
		reqId = _requestId;
		checkAfter = _checkAfter;
		appendReason(_reason);
	}

	public int getCertReqID() {
		return reqId;
	}

	public int getCheckAfter() {
		return checkAfter;
	}

	/**
	 * Returns associated PkiFreeText object.
	 *
	 * @return associated PkiFreeText object.
	 */
	public PKIFreeText getReason() {
		return reason;
	}

	public void setCertReqID(int _certReqID) {
		reqId = _certReqID;
	}

	public void setCheckAfter(int _checkAfter) {
		checkAfter = _checkAfter;
	}

	/**
	 * The reason object is created lazily on first use; later calls add further text to the same
	 * PKIFreeText.
	 */
	public void appendReason(String _reason) {
		if (reason == null) {
			reason = new PKIFreeText();
		}
		reason.add(_reason);
	}

	/**
	 * Encodes this object.
	 *
	 * @param encoder
	 * @throws ASN1Exception
	 */
	@Override
	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		int nSeq = encoder.encodeSequence();
		encoder.encodeInteger(reqId);
		encoder.encodeInteger(checkAfter);
		// The optional reason is omitted both when never set and when it holds no text, so an
		// empty PKIFreeText is never written.
		if (reason != null && reason.size() > 0) {
			reason.encode(encoder);
		}
		encoder.endOf(nSeq);
	}

	/**
	 * Decodes this Object from an encoded data.
	 *
	 * @param decoder
	 * @throws ASN1Exception
	 */
	@Override
	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		int nSeq = decoder.decodeSequence();
		reqId = decoder.decodeIntegerAsInt();
		checkAfter = decoder.decodeIntegerAsInt();
		// Anything left in the sequence after the two integers is taken to be the reason; if
		// absent, an earlier reason is kept unchanged.
		if (!decoder.endOf(nSeq)) {
			// An existing reason object is reused, so decode relies on PKIFreeText.decode to
			// replace rather than append.
			if (reason == null) {
				reason = new PKIFreeText();
			}
			reason.decode(decoder);
			decoder.endOf(nSeq);
		}
	}
}
