package com.lordara.pki.ocsp.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;

/**
 * The OCSP nonce extension (id-pkix-ocsp-nonce, 1.3.6.1.5.5.7.48.1.2). Its value is an OCTET
 * STRING holding the nonce, as RFC 8954 writes it and the responder echoes it.
 */
public class Nonce extends Extension
{
	public static final String OID = "1.3.6.1.5.5.7.48.1.2";

	protected byte[] nonce;

	public Nonce()
	{
		setExtensionID(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public Nonce(byte[] extVal) throws ASN1Exception
	{
		// this() sets the extension ID first. The clone keeps the caller's array separate from the
		// stored value.
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	public void setNonce(byte[] nonce)
	{
		modified = true;
		// The stored nonce is a copy, so later changes to the argument do not reach it. A null
		// argument throws NullPointerException.
		this.nonce = (byte[])nonce.clone();
	}

	public byte[] getNonce()
	{
		// Null until a nonce is set or decoded. Otherwise a copy is returned, so callers cannot
		// alter the stored nonce.
		return nonce == null ? null : (byte[])nonce.clone();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		nonce = new DERDecoder(extVal).decodeOctetString();
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		enc.encodeOctetString(nonce);
		extVal = enc.toByteArray();
	}
}
