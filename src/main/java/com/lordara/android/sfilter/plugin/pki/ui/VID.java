/*
 * Holds a hash algorithm identifier and a virtual ID octet string, and reads or writes them in the
 * ASN.1 layout given in the class comment. decode and encode walk the same steps in the same
 * order: open the sequence, handle the algorithm, open the [0] explicit wrapper, handle the octet
 * string, then close the wrapper and the sequence.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.useful.AlgorithmID;

public class VID {
	// VID ::= SEQUENCE {
	//		hashAlgorithm AlgorithmID,
	//		virtualID [0] EXPLICIT OCTET STRING	}

	private AlgorithmID hashAlgorithm = null;
	/**
	 * Null until decode or serVirtualID sets it.
	 */
	private byte[] virtualId = null;
	
	public VID() {
		hashAlgorithm = new AlgorithmID();
	}
	
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();
		hashAlgorithm.decode(dec);
		int virtualIdSeq = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
		virtualId = dec.decodeOctetString();
		dec.endOf(virtualIdSeq);
		dec.endOf(seq);
	}
	
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();
		hashAlgorithm.encode(enc);
		int virtualIdSeq = enc.encodeExplicit(ASN1Tag.makeExplicitTag(0));
		enc.encodeOctetString(virtualId);
		enc.endOf(virtualIdSeq);
		enc.endOf(seq);
	}
	
	public String getHashAlgorithmName() {
		return hashAlgorithm.getAlgName();
	}
	
	public byte[] getVirtualID() {
		return virtualId;
	}
	
	/**
	 * Stores the given array reference itself, so later changes to that array show through
	 * getVirtualID.
	 */
	public void serVirtualID(byte[] vid) {
		virtualId = vid;
	}
}
