/*
 * Represents one entry of a certificate policies list, a policy OID plus an ordered Vector of
 * PolicyQualifier objects, read from and written as a DER PolicyInformation SEQUENCE. Decoding
 * replaces both fields, and the qualifier list is read only when a SEQUENCE follows the OID.
 */
package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;

import java.util.Enumeration;
import java.util.Vector;

/**
 * PolicyInformation ::= SEQUENCE { policyIdentifier OBJECT IDENTIFIER,
 * policyQualifiers SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo OPTIONAL }.
 */
public class PolicyInfo implements ASN1Type
{
	/** The special policy anyPolicy (2.5.29.32.0). */
	public static final ASN1OID anyPolicy = new ASN1OID("2.5.29.32.0");

	private ASN1OID policyID;
	private Vector qualifiers = new Vector();

	/**
	 * Leaves policyID null until decode sets it.
	 */
	PolicyInfo()
	{
	}

	public PolicyInfo(ASN1OID policyID)
	{
		this.policyID = policyID;
	}

	public PolicyInfo(String policyID, PolicyQualifier qualifier)
	{
		this.policyID = new ASN1OID(policyID);
		if (qualifier != null)
			qualifiers.addElement(qualifier);
	}

	public ASN1OID getPolicyID()
	{
		return policyID;
	}

	public boolean isAnyPolicy()
	{
		return anyPolicy.equals(policyID);
	}

	public void addQualifier(PolicyQualifier qualifier)
	{
		qualifiers.addElement(qualifier);
	}

	/**
	 * @return the PolicyQualifier elements
	 */
	public Enumeration elementsQualifiers()
	{
		return qualifiers.elements();
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int seq = dec.decodeSequence();
		policyID = dec.decodeObjectIdentifier();
		qualifiers = new Vector();
		// If the tag after the OID is not a SEQUENCE, the optional qualifier list is absent and
		// qualifiers stays the empty Vector made just above.
		if (!dec.nextIsOptional(ASN1Tag.SEQUENCE)) {
			int id = dec.decodeSequenceOf();
			while (!dec.endOf(id)) {
				PolicyQualifier q = new PolicyQualifier();
				q.decode(dec);
				qualifiers.addElement(q);
			}
		}
		dec.endOf(seq);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int seq = enc.encodeSequence();
		enc.encodeObjectIdentifier(policyID);
		// SIZE (1..MAX) does not allow an empty qualifier sequence, so none is written for an
		// empty list and an empty list encodes like an absent one.
		if (qualifiers.size() > 0) {
			int id = enc.encodeSequenceOf();
			for (int i = 0; i < qualifiers.size(); i++)
				((PolicyQualifier)qualifiers.elementAt(i)).encode(enc);
			enc.endOf(id);
		}
		enc.endOf(seq);
	}
}
