/*
 * Holds the integer answers of a decryption proof as BigInteger values, so numbers beyond the int
 * range are kept exactly. encode writes them in insertion order inside one SEQUENCE OF, and decode
 * clears the list and reads integers until the sequence ends.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.ASN1Object;

import java.math.BigInteger;
import java.util.Vector;

/**
 * Body of popdecr (6).
 * <br>POPODecKeyRespContent ::= SEQUENCE OF INTEGER
 */
public class POPODecKeyRespContent extends ASN1Object {

	private Vector responses = new Vector();

	public POPODecKeyRespContent() {
	}

	/**
	 * Stored as given; since BigInteger is immutable, the caller can't change it afterwards.
	 */
	public void add(BigInteger rsp) {
		modified = true;
		responses.addElement(rsp);
	}

	public int size() {
		return responses.size();
	}

	public BigInteger elementAt(int index) {
		return (BigInteger) responses.elementAt(index);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seqOf = enc.encodeSequenceOf();
		for (int i = 0; i < responses.size(); i++) {
			enc.encodeInteger((BigInteger) responses.elementAt(i));
		}
		enc.endOf(seqOf);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		responses.removeAllElements();
		int seqOf = dec.decodeSequenceOf();
		while (!dec.endOf(seqOf)) {
			responses.addElement(dec.decodeInteger());
		}
		modified = true;
	}
}
