/*
 * Holds the SkipCerts count of the inhibit anyPolicy extension and converts it to and from the DER
 * INTEGER that forms the extension value.
 */
package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;

/**
 * The inhibit anyPolicy extension (2.5.29.54): SkipCerts, an INTEGER.
 */
public class InhibitAnyPolicy extends Extension
{
	public static final String OID = "2.5.29.54";

	/**
	 * Stays 0 in an instance made with the no-argument constructor, since this class has no
	 * setter; encodeExtValue then writes INTEGER 0.
	 */
	private int skipCerts;

	public InhibitAnyPolicy()
	{
		setExtensionID(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public InhibitAnyPolicy(byte[] extVal) throws ASN1Exception
	{
		this();
		// The copy keeps later changes to the caller's array out of this extension's stored value.
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	public int getSkipCerts()
	{
		return skipCerts;
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		skipCerts = new DERDecoder(extVal).decodeIntegerAsInt();
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		enc.encodeInteger(skipCerts);
		extVal = enc.toByteArray();
	}
}
