/*
 * Keeps an ordered list of AttributeTypeAndValue entries, writes them as a SEQUENCE OF and reads
 * them back, and looks up a value by OID or registered name. The public add overloads always
 * append, even when the type OID is already present. The protected add(AttributeTypeAndValue)
 * instead replaces the first entry with the same OID in place, keeping its position. decode clears
 * the list first, so decoded entries replace any earlier contents.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.OIDDictionary;

import java.util.Enumeration;
import java.util.Vector;

public class AttributeTypeAndValueList
	implements ASN1Type
{
	private Vector ctls = new Vector(4);

	public void add(ASN1OID oid, String val) throws ASN1Exception
	{
		ctls.addElement(new AttributeTypeAndValue(oid, val));
	}

	public void add(ASN1OID oid, byte[] val)
	{
		ctls.addElement(new AttributeTypeAndValue(oid, val));
	}

	protected void add(ASN1OID oid, AttributeTypeAndValueContent ctl) throws ASN1Exception
	{
		// The content is encoded here and kept only as raw bytes through the byte-array
		// constructor; a failure in getEncoded propagates before anything is added.
		ctls.addElement(new AttributeTypeAndValue(oid, ctl.getEncoded()));
	}

	/**
	 * Adds an attribute, replacing an existing one with the same type OID.
	 */
	protected void add(AttributeTypeAndValue ctl)
	{
		String oid = ctl.getTypeOID();
		// Only the first match is replaced; later duplicates appended through the public overloads
		// stay.
		for (int i = 0; i < ctls.size(); i++) {
			AttributeTypeAndValue ctl2 = (AttributeTypeAndValue) ctls.elementAt(i);
			if (oid.equals(ctl2.getTypeOID())) {
				ctls.setElementAt(ctl, i);
				return;
			}
		}
		ctls.addElement(ctl);
	}
	public int size()
	{
		return ctls.size();
	}

	public Enumeration elements()
	{
		return ctls.elements();
	}

	public void clear()
	{
		ctls.removeAllElements();
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int id = enc.encodeSequenceOf();
		AttributeTypeAndValue ctl;
		for (int i = 0; i < ctls.size(); i++) {
			ctl = (AttributeTypeAndValue) ctls.elementAt(i);
			// Each entry is written from its own complete encoding.
			enc.encodeAny(ctl.getEncoded());
		}
		enc.endOf(id);
	}

	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		ctls.removeAllElements();
		int id = dec.decodeSequenceOf();
		AttributeTypeAndValue ctl;
		// Entries are read one by one until endOf reports the SEQUENCE OF consumed, so an empty
		// sequence leaves the list empty.
		while (! dec.endOf(id)) {
			ctl = new AttributeTypeAndValue();
			ctl.decode(dec);
			ctls.addElement(ctl);
		}
	}

	public byte[] getAttributeTypeAndValue(ASN1OID oid) {
		return getAttributeTypeAndValue(oid.get());
	}

	/**
	 * Returns the value of the attribute with the given OID or OID name,
	 * or null if none is found.
	 */
	public byte[] getAttributeTypeAndValue(String oid) {
		String id = oid;
		// A dotted OID string is used as is; anything else is looked up as a name, and an unknown
		// name gives null without scanning.
		if (!ASN1OID.isOID(id)) {
			id = OIDDictionary.getOIDbyName(oid);
			if (id == null) {
				return null;
			}
		}

		Enumeration e = ctls.elements();
		// The first entry whose type OID matches wins.
		while (e.hasMoreElements()) {
			AttributeTypeAndValue ctl = (AttributeTypeAndValue) e.nextElement();
			if (id.equals(ctl.getTypeOID())) {
				return ctl.getValueAsByteArray();
			}
		}
		return null;
	}
}
