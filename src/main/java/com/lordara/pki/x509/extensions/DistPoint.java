package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.GeneralNames;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.asn1.useful.RDN;

/**
 * DistributionPoint ::= SEQUENCE {
 * distributionPoint [0] DistributionPointName OPTIONAL,
 * reasons [1] ReasonFlags OPTIONAL, cRLIssuer [2] GeneralNames OPTIONAL },
 * where DistributionPointName ::= CHOICE { fullName [0] GeneralNames,
 * nameRelativeToCRLIssuer [1] RelativeDistinguishedName }. Reasons are
 * numbered as the bits of ReasonFlags: keyCompromise 1, cACompromise 2,
 * affiliationChanged 3, superseded 4, cessationOfOperation 5,
 * certificateHold 6, privilegeWithdrawn 7, aACompromise 8.
 */
public class DistPoint implements ASN1Type
{
	private GeneralNames fullName;
	private RDN rdn;
	private ASN1BitString reasons;
	private GeneralNames issuer;

	public DistPoint()
	{
	}

	/**
	 * Adds a name to the full name. A string with a GeneralName prefix
	 * ("URI:", "DN:", ...) is read as such; any other string is taken as a
	 * distinguished name.
	 */
	public void addDistPointName(String name)
	{
		GeneralName gn;
		try {
			gn = new GeneralName(name);
		} catch (IllegalArgumentException e) {
			gn = new GeneralName(new Name(name));
		}
		// fullName is created with the first name. rdn is left as it is; when both are set, encode
		// writes fullName.
		if (fullName == null)
			fullName = new GeneralNames();
		fullName.add(gn);
	}

	public boolean containsFullName()
	{
		return fullName != null;
	}

	/**
	 * @return the full name, or null if there is none
	 */
	public GeneralNames getFullName()
	{
		return fullName;
	}

	/**
	 * @return the nameRelativeToCRLIssuer, or null if there is none
	 */
	public RDN getRDN()
	{
		return rdn;
	}

	/**
	 * @return the cRLIssuer names, or null if there are none
	 */
	public GeneralNames getIssuer()
	{
		return issuer;
	}

	/**
	 * @return true if this point covers the reason: without a reasons field
	 *         it covers all of them
	 */
	public boolean isAReason(int reason)
	{
		return hasReason(reasons, reason);
	}

	static boolean hasReason(ASN1BitString flags, int reason)
	{
		if (flags == null)
			return true;
		byte[] b = flags.getAsByteArray();
		// Reason r is bit r counted from the top of each byte: reason 1 tests 0x40 in byte 0,
		// reason 9 tests 0x40 in byte 1. Bits past the end read as not set.
		return reason / 8 < b.length && (b[reason / 8] & (0x80 >> (reason % 8))) != 0;
	}

	/**
	 * Decodes a DistributionPointName into names[0] (fullName) or
	 * rdn[0]; the explicit [n] wrapper is already open.
	 */
	static void decodeDistPointName(ASN1Decoder dec, GeneralNames[] names, RDN[] rdn) throws ASN1Exception
	{
		int tag = dec.peekNextTag();
		// A tag number of 0 in the low five bits selects fullName; any other number is read as
		// [1], nameRelativeToCRLIssuer.
		if ((tag & 0x1f) == 0) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			names[0] = new GeneralNames();
			names[0].decode(dec);
		} else {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			rdn[0] = new RDN();
			rdn[0].decode(dec);
		}
	}

	static void encodeDistPointName(ASN1Encoder enc, GeneralNames names, RDN rdn) throws ASN1Exception
	{
		// Exactly one choice is written, fullName taking precedence; rdn must be set when names is
		// null.
		if (names != null) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			names.encode(enc);
		} else {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			rdn.encode(enc);
		}
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int seq = dec.decodeSequence();
		// All fields are reset so that absent ones read as null after a repeated decode.
		fullName = null;
		rdn = null;
		reasons = null;
		issuer = null;
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
			// DistributionPointName is a CHOICE, so its [0] is explicit and wraps the inner
			// implicit [0] or [1].
			int id = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
			GeneralNames[] n = new GeneralNames[1];
			RDN[] r = new RDN[1];
			// The one-element arrays carry back whichever of the two alternatives was decoded; the
			// other stays null.
			decodeDistPointName(dec, n, r);
			fullName = n[0];
			rdn = r[0];
			dec.endOf(id);
		}
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			reasons = dec.decodeBitString();
		}
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(2))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(2));
			issuer = new GeneralNames();
			issuer.decode(dec);
		}
		dec.endOf(seq);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int seq = enc.encodeSequence();
		// The distributionPoint field is written only when one of its alternatives is set.
		if (fullName != null || rdn != null) {
			int id = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
			encodeDistPointName(enc, fullName, rdn);
			enc.endOf(id);
		}
		if (reasons != null) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			enc.encodeBitString(reasons);
		}
		if (issuer != null) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(2));
			issuer.encode(enc);
		}
		enc.endOf(seq);
	}
}
