/*
 * Holds the poll responses as SinglePollRep objects, one per certificate request. encode lets each
 * element encode itself in insertion order, and decode clears the list and builds one
 * SinglePollRep per element until the sequence ends.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.ASN1Object;

import java.util.Vector;

/**
 * Body of pollRep (26).
 * <br>PollRepContent ::= SEQUENCE OF SEQUENCE {
 * <br>	certReqId	INTEGER,
 * <br>	checkAfter	INTEGER,
 * <br>	reason		PKIFreeText OPTIONAL }
 * @see SinglePollRep
 */
public class PollRepContent extends ASN1Object {

	private Vector reps = new Vector();

	public PollRepContent() {
	}

	public void add(SinglePollRep rep) {
		modified = true;
		reps.addElement(rep);
	}

	public int size() {
		return reps.size();
	}

	public SinglePollRep elementAt(int index) {
		return (SinglePollRep) reps.elementAt(index);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seqOf = enc.encodeSequenceOf();
		for (int i = 0; i < reps.size(); i++) {
			((SinglePollRep) reps.elementAt(i)).encode(enc);
		}
		enc.endOf(seqOf);
	}

	/**
	 * Clearing first makes decode replace, not extend, whatever add or an earlier decode stored.
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		reps.removeAllElements();
		int seqOf = dec.decodeSequenceOf();
		while (!dec.endOf(seqOf)) {
			SinglePollRep rep = new SinglePollRep();
			rep.decode(dec);
			reps.addElement(rep);
		}
		modified = true;
	}
}
