package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;

/**
 * The issuer alternative name extension (2.5.29.18), a GeneralNames.
 */
public class IssuerAltName extends GeneralNamesExtension
{
	public static final String OID = "2.5.29.18";

	public IssuerAltName()
	{
		super(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public IssuerAltName(byte[] extVal) throws ASN1Exception
	{
		this();
		// Copied, so later changes to the caller's array do not reach this extension.
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}
}
