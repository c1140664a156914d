/*
 * Keeps an ordered list of AccessDescription items under the OID a subclass passes in, and
 * converts it to and from extVal, the DER bytes of a SEQUENCE OF. Decoding replaces the list with
 * a new Vector, while encoding rebuilds extVal from the current list in its order.
 */
package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Extension;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Common part of AuthorityInfoAccess and SubjectInfoAccess:
 * SEQUENCE SIZE (1..MAX) OF AccessDescription.
 */
abstract class AccessDescriptions extends Extension
{
	protected Vector descriptions = new Vector();

	AccessDescriptions(String oid)
	{
		setExtensionID(oid);
	}

	public void add(AccessDescription ad)
	{
		modified = true;
		descriptions.addElement(ad);
	}

	/**
	 * @return the AccessDescription elements
	 */
	public Enumeration elements()
	{
		return descriptions.elements();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		// This is a new Vector, not a cleared one, so an Enumeration taken earlier from elements
		// keeps walking the old list.
		descriptions = new Vector();
		int id = dec.decodeSequenceOf();
		while (!dec.endOf(id)) {
			AccessDescription ad = new AccessDescription();
			ad.decode(dec);
			descriptions.addElement(ad);
		}
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int id = enc.encodeSequenceOf();
		for (int i = 0; i < descriptions.size(); i++)
			((AccessDescription)descriptions.elementAt(i)).encode(enc);
		enc.endOf(id);
		extVal = enc.toByteArray();
	}

	/**
	 * True for an empty list; an empty SEQUENCE OF would break the SIZE (1..MAX) lower bound.
	 */
	protected boolean shouldOmitted()
	{
		return descriptions.size() == 0;
	}
}
