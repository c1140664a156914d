/*
 * Holds the issuer-to-subject policy pairs of a policy mappings extension in a Vector of the
 * nested PolicyMapping type, decoding them from and encoding them to the DER extension value in
 * list order. This class has no method that adds a mapping, so encodeExtValue writes the pairs an
 * earlier decode read.
 */
package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The policy mappings extension (2.5.29.33): SEQUENCE SIZE (1..MAX) OF
 * SEQUENCE { issuerDomainPolicy OID, subjectDomainPolicy OID }.
 */
public class PolicyMappings extends Extension
{
	public static final String OID = "2.5.29.33";

	/**
	 * One mapping of an issuer domain policy to a subject domain policy.
	 */
	public static class PolicyMapping
	{
		/**
		 * Both OIDs are set once in the constructor; there are no setters, and encodeExtValue
		 * reads these fields directly.
		 */
		private ASN1OID issuerPolicy;
		private ASN1OID subjectPolicy;

		public PolicyMapping(ASN1OID issuerPolicy, ASN1OID subjectPolicy)
		{
			this.issuerPolicy = issuerPolicy;
			this.subjectPolicy = subjectPolicy;
		}

		public ASN1OID getIssuerPolicy()
		{
			return issuerPolicy;
		}

		public ASN1OID getSubjectPolicy()
		{
			return subjectPolicy;
		}
	}

	private Vector mappings = new Vector();

	public PolicyMappings()
	{
		setExtensionID(OID);
	}

	/**
	 * Decodes the extension value (the OCTET STRING of extnValue).
	 */
	public PolicyMappings(byte[] extVal) throws ASN1Exception
	{
		this();
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();
	}

	/**
	 * @return the PolicyMapping elements
	 */
	public Enumeration elements()
	{
		return mappings.elements();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		// A fresh Vector, so a second decode replaces the earlier mappings instead of appending to
		// them.
		mappings = new Vector();
		int id = dec.decodeSequenceOf();
		// endOf(id) is checked before each element, so the loop stops after the last pair; each
		// pair holds issuerDomainPolicy then subjectDomainPolicy, in that fixed order.
		while (!dec.endOf(id)) {
			int m = dec.decodeSequence();
			ASN1OID issuer = dec.decodeObjectIdentifier();
			ASN1OID subject = dec.decodeObjectIdentifier();
			dec.endOf(m);
			mappings.addElement(new PolicyMapping(issuer, subject));
		}
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int id = enc.encodeSequenceOf();
		for (int i = 0; i < mappings.size(); i++) {
			// The cast holds because decodeExtValue is the only code that fills the Vector, and it
			// adds only PolicyMapping objects.
			PolicyMapping pm = (PolicyMapping)mappings.elementAt(i);
			int m = enc.encodeSequence();
			enc.encodeObjectIdentifier(pm.issuerPolicy);
			enc.encodeObjectIdentifier(pm.subjectPolicy);
			enc.endOf(m);
		}
		enc.endOf(id);
		extVal = enc.toByteArray();
	}
}
