package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;

/**
 * The delta CRL indicator extension (2.5.29.27): the number of the base
 * CRL, an INTEGER as in CRLNumber.
 */
public class DeltaCRLIndicator extends CRLNumber
{
	public static final String OID = "2.5.29.27";

	public DeltaCRLIndicator()
	{
		// The superclass constructor first sets the CRLNumber OID; it is replaced here. Decoding
		// and encoding are inherited.
		setExtensionID(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public DeltaCRLIndicator(byte[] extVal) throws ASN1Exception
	{
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}
}
