package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.asn1.useful.GeneralNames;
import com.lordara.pki.asn1.useful.RDN;

import java.util.Enumeration;

/**
 * The issuing distribution point CRL extension (2.5.29.28): SEQUENCE {
 * distributionPoint [0] DistributionPointName OPTIONAL,
 * onlyContainsUserCerts [1] BOOLEAN DEFAULT FALSE,
 * onlyContainsCACerts [2] BOOLEAN DEFAULT FALSE,
 * onlySomeReasons [3] ReasonFlags OPTIONAL,
 * indirectCRL [4] BOOLEAN DEFAULT FALSE,
 * onlyContainsAttributeCerts [5] BOOLEAN DEFAULT FALSE }.
 */
public class IssuingDistPoint extends Extension
{
	public static final String OID = "2.5.29.28";

	private GeneralNames fullName;
	private RDN rdn;
	private boolean onlyUser;
	private boolean onlyCA;
	private ASN1BitString reasons;
	private boolean indirect;
	private boolean onlyAttribute;

	public IssuingDistPoint()
	{
		setExtensionID(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public IssuingDistPoint(byte[] extVal) throws ASN1Exception
	{
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	public boolean isIndirect()
	{
		return indirect;
	}

	public boolean containOnlyUserCert()
	{
		return onlyUser;
	}

	public boolean containOnlyCACert()
	{
		return onlyCA;
	}

	public boolean containOnlyAttributeCert()
	{
		return onlyAttribute;
	}

	/**
	 * @return true if the CRL covers the reason (numbered as in
	 *         {@link DistPoint}): without onlySomeReasons it covers all
	 */
	public boolean containReason(int reason)
	{
		// A null reasons, meaning onlySomeReasons was absent, is passed on as is.
		return DistPoint.hasReason(reasons, reason);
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
	 * @return the GeneralName elements of the full name
	 */
	public Enumeration elementDistPoint()
	{
		// An empty enumeration stands in for an absent full name, so callers need no null check.
		return (fullName == null ? new GeneralNames() : fullName).elements();
	}

	/**
	 * @return the nameRelativeToCRLIssuer, or null if there is none
	 */
	public RDN getRDN()
	{
		return rdn;
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		int seq = dec.decodeSequence();
		fullName = null;
		rdn = null;
		reasons = null;
		// Every field is reset first, so fields missing from this value read as absent or FALSE
		// and none is left over from an earlier decode.
		onlyUser = onlyCA = indirect = onlyAttribute = false;
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
			// Explicit even inside implicit tagging, because DistributionPointName is a CHOICE and
			// carries its own tag.
			int id = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
			// One-element arrays carry the two results back from decodeDistPointName.
			GeneralNames[] n = new GeneralNames[1];
			RDN[] r = new RDN[1];
			DistPoint.decodeDistPointName(dec, n, r);
			fullName = n[0];
			rdn = r[0];
			dec.endOf(id);
		}
		// Fields are checked in tag order, the order in which they appear in the encoding.
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			onlyUser = dec.decodeBoolean();
		}
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(2))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(2));
			onlyCA = dec.decodeBoolean();
		}
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(3))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(3));
			reasons = dec.decodeBitString();
		}
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(4))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(4));
			indirect = dec.decodeBoolean();
		}
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(5))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(5));
			onlyAttribute = dec.decodeBoolean();
		}
		dec.endOf(seq);
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int seq = enc.encodeSequence();
		// [0] is written when either the full name or the RDN is set.
		if (fullName != null || rdn != null) {
			int id = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
			DistPoint.encodeDistPointName(enc, fullName, rdn);
			enc.endOf(id);
		}
		// flags[i] is written under tag i + 1: onlyUser as [1], onlyCA as [2]. Like [4] and [5],
		// they are left out when FALSE, since DER omits a value equal to its DEFAULT.
		boolean[] flags = { onlyUser, onlyCA };
		for (int i = 0; i < 2; i++)
			if (flags[i]) {
				enc.nextIsImplicit(ASN1Tag.makeContextTag(i + 1));
				enc.encodeBoolean(true);
			}
		// Absent reasons means the CRL covers every reason, so null is not written as an empty bit
		// string.
		if (reasons != null) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(3));
			enc.encodeBitString(reasons);
		}
		if (indirect) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(4));
			enc.encodeBoolean(true);
		}
		if (onlyAttribute) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(5));
			enc.encodeBoolean(true);
		}
		enc.endOf(seq);
		extVal = enc.toByteArray();
	}
}
