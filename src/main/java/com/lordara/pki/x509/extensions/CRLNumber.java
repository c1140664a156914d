/*
 * Keeps a CRL number as a BigInteger and converts it to and from extVal, the DER encoding of a
 * bare INTEGER with no enclosing SEQUENCE. The number comes from decoding existing bytes or from
 * loadExtension parsing a decimal string; DeltaCRLIndicator reuses this code under its own OID.
 */
package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

/**
 * The CRL number extension (2.5.29.20), an INTEGER.
 */
public class CRLNumber extends Extension implements SettableExtension
{
	public static final String OID = "2.5.29.20";

	/**
	 * Protected so DeltaCRLIndicator shares it; null until it is decoded or loaded.
	 */
	protected BigInteger number;

	public CRLNumber()
	{
		setExtensionID(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public CRLNumber(byte[] extVal) throws ASN1Exception
	{
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	public BigInteger getCRLNumber()
	{
		return number;
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		number = new DERDecoder(extVal).decodeInteger();
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		enc.encodeInteger(number);
		extVal = enc.toByteArray();
	}

	/**
	 * Value: the number, in decimal.
	 */
	public boolean loadExtension(boolean critical, String value, X509Certificate contextCert)
	{
		setCritical(critical);
		// Set by hand, because the number is assigned directly here instead of through an add
		// method.
		modified = true;
		// Surrounding blanks are trimmed. Text such as "0x10" or "" makes BigInteger throw
		// NumberFormatException after critical and modified are already set.
		number = new BigInteger(value.trim());
		return true;
	}
}
