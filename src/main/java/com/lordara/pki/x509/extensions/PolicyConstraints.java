/*
 * Holds the two SkipCerts counts of a policy constraints extension, with -1 meaning the field is
 * absent, and converts them to and from the DER extension value.
 */
package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;

/**
 * The policy constraints extension (2.5.29.36): SEQUENCE {
 * requireExplicitPolicy [0] SkipCerts OPTIONAL, inhibitPolicyMapping [1]
 * SkipCerts OPTIONAL }, implicitly tagged. An absent value reads as -1.
 */
public class PolicyConstraints extends Extension
{
	public static final String OID = "2.5.29.36";

	/**
	 * Any value below zero counts as absent, because encodeExtValue writes a field only when it is
	 * zero or more.
	 */
	private int requireExplicitPolicy = -1;
	private int inhibitPolicyMapping = -1;

	public PolicyConstraints()
	{
		setExtensionID(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public PolicyConstraints(byte[] extVal) throws ASN1Exception
	{
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	public int getRequireExplicitPolicy()
	{
		return requireExplicitPolicy;
	}

	public int getInhibitPolicyMapping()
	{
		return inhibitPolicyMapping;
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		int id = dec.decodeSequence();
		// Reset before reading so a field missing from this value reads -1 rather than keeping a
		// count from an earlier decode.
		requireExplicitPolicy = -1;
		inhibitPolicyMapping = -1;
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			requireExplicitPolicy = dec.decodeIntegerAsInt();
		}
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			inhibitPolicyMapping = dec.decodeIntegerAsInt();
		}
		dec.endOf(id);
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int id = enc.encodeSequence();
		// For example requireExplicitPolicy 0 with inhibitPolicyMapping -1 gives a SEQUENCE
		// holding only [0] INTEGER 0; both at -1 give an empty SEQUENCE.
		if (requireExplicitPolicy >= 0) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			enc.encodeInteger(requireExplicitPolicy);
		}
		if (inhibitPolicyMapping >= 0) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			enc.encodeInteger(inhibitPolicyMapping);
		}
		enc.endOf(id);
		extVal = enc.toByteArray();
	}
}
