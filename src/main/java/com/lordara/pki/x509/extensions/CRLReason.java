package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;

/**
 * The reason code CRL entry extension (2.5.29.21), an ENUMERATED:
 * unspecified 0, keyCompromise 1, cACompromise 2, affiliationChanged 3,
 * superseded 4, cessationOfOperation 5, certificateHold 6, removeFromCRL 8,
 * privilegeWithdrawn 9, aACompromise 10.
 */
public class CRLReason extends Extension
{
	public static final String OID = "2.5.29.21";

	private int reason;

	public CRLReason()
	{
		setExtensionID(OID);
	}

	/**
	 * reason takes the numbers listed in the class comment.
	 */
	public CRLReason(int reason)
	{
		this();
		this.reason = reason;
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public CRLReason(byte[] extVal) throws ASN1Exception
	{
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	public int getCRLReason()
	{
		return reason;
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		// The value is an ENUMERATED, not an INTEGER. Whatever number is decoded is kept as it is.
		reason = new DERDecoder(extVal).decodeEnumeration();
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		enc.encodeEnumeration(reason);
		extVal = enc.toByteArray();
	}
}
