/*
 * Keeps the permitted and excluded subtrees of a name constraints extension as two
 * GeneralSubTrees, parsed from and written back to the DER extension value. Decoding resets both
 * to empty first, so an absent field yields an empty set, not the previous one; encoding omits an
 * empty set, so absent and empty encode alike. Both getters return the live objects, and changes
 * to them reach the next encodeExtValue.
 */
package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;

/**
 * The name constraints extension (2.5.29.30): SEQUENCE {
 * permittedSubtrees [0] GeneralSubtrees OPTIONAL,
 * excludedSubtrees [1] GeneralSubtrees OPTIONAL }, implicitly tagged. An
 * absent field reads as empty subtrees.
 */
public class NameConstraints extends Extension
{
	public static final String OID = "2.5.29.30";

	private GeneralSubTrees permitted = new GeneralSubTrees();
	private GeneralSubTrees excluded = new GeneralSubTrees();

	public NameConstraints()
	{
		setExtensionID(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public NameConstraints(byte[] extVal) throws ASN1Exception
	{
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	public GeneralSubTrees getPermittedSubTrees()
	{
		return permitted;
	}

	public GeneralSubTrees getExcludedSubTrees()
	{
		return excluded;
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		int seq = dec.decodeSequence();
		permitted = new GeneralSubTrees();
		excluded = new GeneralSubTrees();
		// With implicit tagging [0] replaces the SEQUENCE OF tag of GeneralSubtrees, so the
		// decoder is told of it before GeneralSubTrees.decode reads the sequence.
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			permitted.decode(dec);
		}
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			excluded.decode(dec);
		}
		dec.endOf(seq);
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int seq = enc.encodeSequence();
		if (permitted.size() > 0) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			permitted.encode(enc);
		}
		if (excluded.size() > 0) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			excluded.encode(enc);
		}
		enc.endOf(seq);
		extVal = enc.toByteArray();
	}
}
