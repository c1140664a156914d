package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The complete syntax of RevReqContent is as follows:
 * <pre>
 * RevReqContent ::= SEQUENCE OF RevDetails 
 * </pre>
 */
public class RevReqContent implements ASN1Type {
	private Vector reqs = new Vector();

	public RevReqContent() {
	}

	/**
	 * Adds a RevDetails element.
	 *
	 * @param det a RevDetails
	 */
	public void add(RevDetails det) {
		reqs.addElement(det);
	}

	/**
	 * Returns number of RevDetails elements.
	 *
	 * @return number of RevDetails elements.
	 */
	public int size() {
		return reqs.size();
	}

	/**
	 * Returns a list of RevDetails elements.
	 *
	 * @return a list of RevDetails elements.
	 */
	public Enumeration elements() {
		return reqs.elements();
	}

	/**
	 * Removes all RevDetails elements.
	 */
	public void clear() {
		reqs.removeAllElements();
	}

	/**
	 * Returns a RevDetails element at an index. If the index is out of range,
	 * a null is returned
	 *
	 * @param idx an index
	 * @return a RevDetails element
	 */
	public RevDetails getDetailsAt(int idx) {
		// Negative or too-large indexes return null instead of throwing.
		if (idx < 0 || idx >= reqs.size()) {
			return null;
		}
		return (RevDetails) reqs.elementAt(idx);
	}

	/**
	 * Encodes this object.
	 *
	 * @param encoder
	 * @throws ASN1Exception
	 */
	@Override
	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		int nSeq = encoder.encodeSequenceOf();
		for (int i = 0; i < reqs.size(); i++) {
			RevDetails req = (RevDetails) reqs.elementAt(i);
			// Each RevDetails is written from its own encoding; an empty list still yields an
			// empty SEQUENCE OF.
			encoder.encodeAny(req.getEncoded());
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
		int nSeq = decoder.decodeSequenceOf();
		// The list is emptied only after the outer SEQUENCE OF header is read, so a failure on
		// that header leaves old contents in place.
		reqs.removeAllElements();
		while (!decoder.endOf(nSeq)) {
			RevDetails req = new RevDetails();
			req.decode(decoder);
			reqs.addElement(req);
		}
	}
}
