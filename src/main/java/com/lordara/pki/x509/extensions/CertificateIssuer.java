package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;

/**
 * The certificate issuer (CRL entry) extension (2.5.29.29), a GeneralNames.
 */
public class CertificateIssuer extends GeneralNamesExtension
{
	public static final String OID = "2.5.29.29";

	public CertificateIssuer()
	{
		super(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public CertificateIssuer(byte[] extVal) throws ASN1Exception
	{
		this();
		// The caller's array is cloned before decoding, so later changes to it are not seen.
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}
}
