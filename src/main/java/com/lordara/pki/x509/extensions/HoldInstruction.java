package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;

/**
 * The hold instruction code CRL entry extension (2.5.29.23), an OBJECT
 * IDENTIFIER.
 */
public class HoldInstruction extends Extension
{
	public static final String OID = "2.5.29.23";

	/**
	 * Null until a value is decoded.
	 */
	private ASN1OID instruction;

	public HoldInstruction()
	{
		setExtensionID(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public HoldInstruction(byte[] extVal) throws ASN1Exception
	{
		this();
		// Copied, so later changes to the caller's array do not reach this extension.
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		// The whole extnValue is one OBJECT IDENTIFIER, with no enclosing SEQUENCE.
		instruction = new DERDecoder(extVal).decodeObjectIdentifier();
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		enc.encodeObjectIdentifier(instruction);
		extVal = enc.toByteArray();
	}
}
