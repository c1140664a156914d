package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;

/**
 * The subject information access extension (1.3.6.1.5.5.7.1.11).
 */
public class SubjectInfoAccess extends AccessDescriptions
{
	public static final String OID = "1.3.6.1.5.5.7.1.11";

	public SubjectInfoAccess()
	{
		super(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public SubjectInfoAccess(byte[] extVal) throws ASN1Exception
	{
		this();
		// Copied so later changes to the caller's array cannot reach this extension.
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}
}
