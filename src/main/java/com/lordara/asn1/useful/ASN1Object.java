/*
 * Defines the base for ASN.1 types that encode and decode themselves, and caches their DER
 * encoding. Subclasses implement encode and decode, and the static mode value is shared by every
 * class that reads it.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;

public abstract class ASN1Object implements ASN1Type
{
	public static int mode;

	protected byte[] encoded = null;
	protected boolean modified = true;

	public abstract void encode(ASN1Encoder encoder)
		throws ASN1Exception;
	
	public abstract void decode(ASN1Decoder decoder)
		throws ASN1Exception;
	
	public byte[] getEncoded()
		throws ASN1Exception
	{
		// Encoding runs again only when modified is set or nothing is cached. A new DEREncoder is
		// used on each run, and clearing modified lets later calls return the same array.
		if(this.modified || this.encoded == null)
		{
			DEREncoder encoder = new DEREncoder();
			this.encode(encoder);
			this.encoded = encoder.toByteArray();
			encoder.finish();
			this.modified = false;
		}
		return this.encoded;
	}
}
