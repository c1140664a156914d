package com.lordara.pkix.cmp.info;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;

import java.util.Vector;

/**
 * General info. type used to list the OIDs which are not supported by the CA.
 * <PRE>
 * <CODE>
 *   UnsupportedOIDs   ::=  SEQUENCE SIZE (1..MAX) OF OBJECT IDENTIFIER
 * </CODE>
 * </PRE>
 *
 */
public final class UnsupportedOIDs implements InfoTypeAndValueContent {
	/** OID for UnsupportedOIDs */
	public static final String OID = "1.3.6.1.5.5.7.4.7";

	// private member fields, default capacity = 4
	private Vector oids = new Vector(4);

	/** Creates a UnsupportedOIDs object. */
	public UnsupportedOIDs() {
	}

	/** Creates a UnsupportedOIDs object with provided DER (encoding rule) value.
	 * @throws ASN1Exception
	 */
	public UnsupportedOIDs(byte[] data) throws ASN1Exception {
		DERDecoder dec = new DERDecoder(data);
		decode(dec);
	}

	/** Returns OID for this type. */
	public String getOID() {
		return OID;
	}

	/** Adds an OID which is not supported by the CA.
	 * @param algidOid  String representation of algorithm OID
	 */
	public void add(String algidOid) {
		add(new ASN1OID(algidOid));
	}

	/** Adds an OID which is not supported by the CA.
	 * @param algidOid  OID object for algorithm
	 */
	public void add(ASN1OID algidOid) {
		// Linear scan that skips duplicates by equals, keeping insertion order.
		for (int i = 0; i < oids.size(); i++) {
			ASN1OID o = (ASN1OID)oids.elementAt(i);
			if (o.equals(algidOid)) return;
		}
		oids.addElement(algidOid);
	}

	/** Returns the number of OIDs that are not supported by the CA. */
	public int size() {
		return oids.size();
	}

	/** Clear all OIDs from this object. */
	public void clear()
	{
		oids.removeAllElements();
	}

	/** Returns an OID of which index is <code>i</code> */
	public ASN1OID get(int i)
	{
		// An index out of range throws ArrayIndexOutOfBoundsException from Vector.
		return (ASN1OID) oids.elementAt(i);
	}

	/** Returns the encoding value of this type. */
	public byte[] getEncoded() {
		// Null is returned if encoding fails; an empty list encodes an empty sequence.
		byte[] result = null;
		try {
			DEREncoder enc = new DEREncoder();
			encode(enc);
			result = enc.toByteArray();
		} catch(Exception e) { }
		return result;
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		// Replaces the current list rather than appending to it; decoded duplicates are kept,
		// unlike add.
		oids.removeAllElements();
		// context stack
		int ctx = dec.decodeSequence();
		while (dec.endOf(ctx)) {
			oids.addElement(dec.decodeObjectIdentifier());
		}
	}

	/**
	 * Writes the OIDs in insertion order.
	 */
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int ctx = enc.encodeSequence();
		for (int i = 0; i < oids.size(); i++) {
			enc.encodeObjectIdentifier((ASN1OID)oids.elementAt(i));
		}
		enc.endOf(ctx);
	}
}
