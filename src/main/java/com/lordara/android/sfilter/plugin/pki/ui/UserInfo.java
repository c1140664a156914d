/*
 * Decodes a SEQUENCE OF that wraps one SEQUENCE holding an object identifier and a VID, keeping
 * the OID and filling the VID created in the constructor.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;

public class UserInfo {
	public UserInfo() {
		vid = new VID();
	}
	
	private ASN1OID vidOid = null;
	private VID vid = null;
	
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequenceOf();
		int vidSeq = dec.decodeSequence();
		vidOid = dec.decodeObjectIdentifier();
		vid.decode(dec);
		// Closes the inner sequence before the outer one, the reverse of the order in which they
		// were opened.
		dec.endOf(vidSeq);
		dec.endOf(seq);
	}
	
	public VID getVID() {
		return this.vid;
	}
	
	public ASN1OID getVIDOID() {
		return this.vidOid;
	}
}
