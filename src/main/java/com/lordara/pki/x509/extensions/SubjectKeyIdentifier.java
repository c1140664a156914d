package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.asn1.useful.PublicKeyInfo;

import java.security.InvalidKeyException;
import java.security.PublicKey;

/**
 * The subject key identifier extension (2.5.29.14), an OCTET STRING. Made
 * from a public key, the identifier is the SHA-1 hash of the subjectPublicKey
 * bits (RFC 5280 method 1).
 */
public class SubjectKeyIdentifier extends Extension
{
	public static final String OID = "2.5.29.14";

	private byte[] kid;

	public SubjectKeyIdentifier()
	{
		setExtensionID(OID);
	}

	public SubjectKeyIdentifier(PublicKey key) throws InvalidKeyException
	{
		this();
		kid = new PublicKeyInfo(key).getPublicKeyAsIdentifier();
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public SubjectKeyIdentifier(byte[] extVal) throws ASN1Exception
	{
		this();
		// Copied so later changes to the caller's array do not reach this extension.
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	public byte[] getKID()
	{
		// Returns the stored array itself, not a copy.
		return kid;
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		// The whole extension value must be one OCTET STRING, and its contents become the
		// identifier.
		kid = new DERDecoder(extVal).decodeOctetString();
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		enc.encodeOctetString(kid);
		extVal = enc.toByteArray();
	}
}
