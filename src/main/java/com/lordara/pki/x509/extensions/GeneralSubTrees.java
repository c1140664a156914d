package com.lordara.pki.x509.extensions;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.useful.DNSName;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.GeneralNames;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.asn1.useful.RFC822Name;
import com.lordara.pki.asn1.useful.URIName;

/**
 * GeneralSubtrees ::= SEQUENCE SIZE (1..MAX) OF GeneralSubtree, where
 * GeneralSubtree ::= SEQUENCE { base GeneralName, minimum [0] BaseDistance
 * DEFAULT 0, maximum [1] BaseDistance OPTIONAL }. Only the bases are kept
 * (RFC 5280 fixes minimum at 0 and leaves maximum out).
 */
public class GeneralSubTrees implements ASN1Type
{
	private GeneralNames bases = new GeneralNames();

	public GeneralSubTrees()
	{
	}

	/**
	 * @return subtrees that hold every name: the root of the directory,
	 *         e-mail, DNS and URI name spaces
	 */
	public static GeneralSubTrees getWidestSubTrees()
	{
		GeneralSubTrees t = new GeneralSubTrees();
		t.bases.add(new GeneralName(new Name()));
		t.bases.add(new GeneralName(new RFC822Name("")));
		t.bases.add(new GeneralName(new DNSName("")));
		t.bases.add(new GeneralName(new URIName("")));
		return t;
	}

	public int size()
	{
		return bases.size();
	}

	/**
	 * @return the base of the i-th subtree
	 */
	public GeneralName getName(int i)
	{
		return bases.elementAt(i);
	}

	private boolean hasType(int type)
	{
		for (int i = 0; i < bases.size(); i++)
			if (bases.elementAt(i).getType() == type)
				return true;
		return false;
	}

	/**
	 * Intersects these subtrees with others, name type by name type: a type
	 * the others do not constrain keeps these subtrees; for a type both
	 * constrain, the narrower of each related pair is kept. A type these
	 * subtrees lack stays absent (nothing of it is permitted).
	 *
	 * @return the intersection; this object is unchanged
	 */
	public GeneralSubTrees intersect(GeneralSubTrees other)
	{
		GeneralSubTrees ret = new GeneralSubTrees();
		// First pass: keep every base whose type the other subtrees do not constrain at all.
		for (int i = 0; i < size(); i++)
			if (!other.hasType(getName(i).getType()))
				ret.bases.add(getName(i));
		for (int i = 0; i < size(); i++) {
			GeneralName a = getName(i);
			for (int j = 0; j < other.size(); j++) {
				GeneralName b = other.getName(j);
				// Null names and pairs of different types are never compared.
				if (a.isNullName() || b.isNullName() || a.getType() != b.getType())
					continue;
				int r;
				try {
					r = a.getGeneralNameInterface().constrains(b.getGeneralNameInterface());
				} catch (UnsupportedOperationException e) {
					// A pair whose names cannot be compared adds nothing to the result.
					continue;
				}
				// Result 0 or 1 keeps this side's name, 2 keeps the other's; any other result
				// keeps neither.
				if (r == 0 || r == 1)
					ret.bases.add(a);
				else if (r == 2)
					ret.bases.add(b);
			}
		}
		return ret;
	}

	/**
	 * Adds the others' subtrees to these.
	 *
	 * @return this object
	 */
	public GeneralSubTrees union(GeneralSubTrees other)
	{
		// Appended as they are: duplicates are kept, and this object changes, unlike with
		// intersect.
		for (int j = 0; j < other.size(); j++)
			bases.add(other.getName(j));
		return this;
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		// A fresh list, so a second decode replaces the bases.
		bases = new GeneralNames();
		int id = dec.decodeSequenceOf();
		while (!dec.endOf(id)) {
			int seq = dec.decodeSequence();
			GeneralName base = new GeneralName();
			base.decode(dec);
			// minimum and maximum are read and thrown away; encode writes only the base, so a
			// maximum is lost when the value is written back.
			if (!dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
				dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
				dec.decodeInteger();
			}
			if (!dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
				dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
				dec.decodeInteger();
			}
			dec.endOf(seq);
			bases.add(base);
		}
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int id = enc.encodeSequenceOf();
		for (int i = 0; i < bases.size(); i++) {
			// Each base is wrapped in its own GeneralSubtree SEQUENCE.
			int seq = enc.encodeSequence();
			bases.elementAt(i).encode(enc);
			enc.endOf(seq);
		}
		enc.endOf(id);
	}

	public void toString(StringBuffer buf, int n)
	{
		bases.toString(buf, n, true);
	}
}
