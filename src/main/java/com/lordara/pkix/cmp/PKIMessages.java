/*
 * Holds a list of PKIMessage objects for a nested body. encode writes each in insertion order
 * inside one SEQUENCE OF, and decode clears the list and builds a new PKIMessage for each element
 * until the sequence ends.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.ASN1Object;

import java.util.Vector;

/**
 * Content of a nested body.
 * <br>PKIMessages ::= SEQUENCE SIZE (1..MAX) OF PKIMessage
 */
public class PKIMessages extends ASN1Object {

	private Vector msgs = new Vector();

	public PKIMessages() {
	}

	/**
	 * The message is stored by reference, so later changes to it show up when this list is
	 * encoded.
	 */
	public void add(PKIMessage msg) {
		modified = true;
		msgs.addElement(msg);
	}

	public int size() {
		return msgs.size();
	}

	public PKIMessage elementAt(int index) {
		return (PKIMessage) msgs.elementAt(index);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seqOf = enc.encodeSequenceOf();
		for (int i = 0; i < msgs.size(); i++) {
			((PKIMessage) msgs.elementAt(i)).encode(enc);
		}
		enc.endOf(seqOf);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		msgs.removeAllElements();
		int seqOf = dec.decodeSequenceOf();
		while (!dec.endOf(seqOf)) {
			PKIMessage msg = new PKIMessage();
			msg.decode(dec);
			msgs.addElement(msg);
		}
		modified = true;
	}
}
