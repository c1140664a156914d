package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;

/**
 * The subject alternative name extension (2.5.29.17), a GeneralNames.
 */
public class SubjectAltName extends GeneralNamesExtension
{
	public static final String OID = "2.5.29.17";

	public SubjectAltName()
	{
		super(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public SubjectAltName(byte[] extVal) throws ASN1Exception
	{
		this();
		// Copied so later changes to the caller's array do not reach this extension.
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}
}
