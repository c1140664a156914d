/*
 * Holds the invalidity date of a CRL entry and converts it to and from the DER GeneralizedTime
 * that forms the extension value.
 */
package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;

import java.util.Date;

/**
 * The invalidity date CRL entry extension (2.5.29.24), a GeneralizedTime.
 */
public class InvalidityDate extends Extension
{
	public static final String OID = "2.5.29.24";

	/**
	 * Null in an instance made with the no-argument constructor, since this class has no setter;
	 * only decodeExtValue assigns it.
	 */
	private Date date;

	public InvalidityDate()
	{
		setExtensionID(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public InvalidityDate(byte[] extVal) throws ASN1Exception
	{
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	/**
	 * Returns the stored Date itself, not a copy, so a caller that changes it changes what
	 * encodeExtValue writes.
	 */
	public Date getDate()
	{
		return date;
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		date = new DERDecoder(extVal).decodeGeneralizedTime();
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		enc.encodeGeneralizedTime(date);
		extVal = enc.toByteArray();
	}
}
