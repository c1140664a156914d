package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;

/**
 * The authority information access extension (1.3.6.1.5.5.7.1.1).
 */
public class AuthorityInfoAccess extends AccessDescriptions
{
	public static final String OID = "1.3.6.1.5.5.7.1.1";

	/** The OCSP access method, id-ad-ocsp. */
	public static final ASN1OID ocsp = new ASN1OID("1.3.6.1.5.5.7.48.1");

	/** The CA issuers access method, id-ad-caIssuers. */
	public static final ASN1OID caIssuers = new ASN1OID("1.3.6.1.5.5.7.48.2");

	public AuthorityInfoAccess()
	{
		super(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public AuthorityInfoAccess(byte[] extVal) throws ASN1Exception
	{
		this();
		// The caller's array is cloned, so changing it later does not change this extension.
		// Decode errors surface as ASN1Exception.
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}
}
