/*
 * Keeps the request ids of a poll as boxed ints and writes them as a SEQUENCE OF one-field
 * sequences.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.ASN1Object;

import java.util.Vector;

/**
 * Body of pollReq (25).
 * <br>PollReqContent ::= SEQUENCE OF SEQUENCE { certReqId INTEGER }
 */
public class PollReqContent extends ASN1Object {

	private Vector ids = new Vector();

	public PollReqContent() {
	}

	public void add(int certReqId) {
		modified = true;
		ids.addElement(Integer.valueOf(certReqId));
	}

	public int size() {
		return ids.size();
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seqOf = enc.encodeSequenceOf();
		for (int i = 0; i < ids.size(); i++) {
			// Each id gets its own inner SEQUENCE: ids 3 and 7 encode as SEQUENCE OF { SEQUENCE
			// {3}, SEQUENCE {7} }.
			int seq = enc.encodeSequence();
			enc.encodeInteger(((Integer) ids.elementAt(i)).intValue());
			enc.endOf(seq);
		}
		enc.endOf(seqOf);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		ids.removeAllElements();
		int seqOf = dec.decodeSequenceOf();
		while (!dec.endOf(seqOf)) {
			int seq = dec.decodeSequence();
			// Each id is read into an int; decode clears the list first, so it replaces earlier
			// contents instead of adding to them.
			ids.addElement(Integer.valueOf(dec.decodeIntegerAsInt()));
			dec.endOf(seq);
		}
		modified = true;
	}
}
