/*
 * Base for ASN.1 values that cache their DER encoding. getEncoded runs the subclass's encode
 * through a fresh DEREncoder only when modified is set or nothing is cached, then keeps the bytes
 * and clears the flag. Subclasses must set modified after every change.
 */
package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DEREncoder;

public abstract class ASN1Object implements ASN1Type {

	public static int mode;

	protected boolean modified;
	
	protected byte [] encoded;
	
	protected ASN1Object() {
		modified = true;
		encoded = null;
	}

	public abstract void encode(ASN1Encoder enc) throws ASN1Exception;

	public abstract void decode(ASN1Decoder dec) throws ASN1Exception;

	public byte[] getEncoded() throws ASN1Exception {
		if (modified || (encoded == null)) {
			DEREncoder enc = new DEREncoder();
			encode(enc);
			encoded = enc.toByteArray();
			enc.finish();
			modified = false;
		}
		return encoded;
	}
}
