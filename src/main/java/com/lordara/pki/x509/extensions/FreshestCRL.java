package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;

/**
 * The freshest CRL extension (2.5.29.46), the distribution points of delta
 * CRLs, with the syntax of CRLDistPoints.
 */
public class FreshestCRL extends CRLDistPoints
{
	public static final String OID = "2.5.29.46";

	public FreshestCRL()
	{
		// The CRLDistPoints constructor runs first; this call replaces any extension ID it set.
		setExtensionID(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public FreshestCRL(byte[] extVal) throws ASN1Exception
	{
		this();
		// Copied, so later changes to the caller's array do not reach this extension.
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}
}
