/*
 * Base for SEQUENCE OF bodies whose elements stay as raw DER. encode writes each stored array back
 * unchanged, and decode collects each element's bytes, replacing any previous list.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.ASN1Object;

import java.util.Vector;

/**
 * A SEQUENCE OF whose elements are each kept as their DER encoding.
 */
abstract class DERSequenceOf extends ASN1Object {

	private Vector elements = new Vector();

	public void add(byte[] element) {
		modified = true;
		// add keeps a copy and elementAt hands out a copy, so callers can't alter the stored
		// encodings afterwards.
		elements.addElement(element.clone());
	}

	public int size() {
		return elements.size();
	}

	public byte[] elementAt(int index) {
		return (byte[]) ((byte[]) elements.elementAt(index)).clone();
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seqOf = enc.encodeSequenceOf();
		for (int i = 0; i < elements.size(); i++) {
			enc.encodeAny((byte[]) elements.elementAt(i));
		}
		enc.endOf(seqOf);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		elements.removeAllElements();
		int seqOf = dec.decodeSequenceOf();
		while (!dec.endOf(seqOf)) {
			elements.addElement(dec.decodeAnyAsByteArray());
		}
		modified = true;
	}
}
