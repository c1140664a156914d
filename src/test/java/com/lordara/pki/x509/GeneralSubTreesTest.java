/*
 * Tests how GeneralSubTrees narrows under intersection. permitted() encodes a NameConstraints
 * extension holding one name and parses out its permitted subtrees, and scope() asks each subtree
 * whether it holds a given name. Starting from the widest set, each intersection with a
 * directory-name subtree changes the answer for directory names and leaves the mail name held.
 */
package com.lordara.pki.x509;

import static org.junit.Assert.assertEquals;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.asn1.useful.RFC822Name;
import com.lordara.pki.x509.extensions.GeneralSubTrees;
import com.lordara.pki.x509.extensions.NameConstraints;

import org.junit.Test;

public class GeneralSubTreesTest {

	/** 1 if a subtree holds the name, else the best other constrains() code. */
	static int scope(GeneralSubTrees t, GeneralName n) {
		// Starts at -1, so an empty set, or subtrees that all answer -1, yield -1. A 0 or 1 from
		// any subtree ends the search with 1.
		int best = -1;
		for (int i = 0; i < t.size(); i++) {
			int r = n.getGeneralNameInterface().constrains(t.getName(i).getGeneralNameInterface());
			if (r == 0 || r == 1)
				return 1;
			best = Math.max(best, r);
		}
		return best;
	}

	/** The permitted subtrees of a NameConstraints extension holding one base name. */
	static GeneralSubTrees permitted(GeneralName base) throws Exception {
		DEREncoder enc = new DEREncoder();
		int s = enc.encodeSequence();
		// The implicit context tag 0 applies to the next SEQUENCE OF, making it the
		// permitted-subtrees field; each subtree inside holds only its base name.
		enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
		int l = enc.encodeSequenceOf();
		int t = enc.encodeSequence();
		base.encode(enc);
		enc.endOf(t);
		enc.endOf(l);
		enc.endOf(s);
		DEREncoder oct = new DEREncoder();
		// NameConstraints takes its input wrapped in an OCTET STRING, the same shape that
		// getExtensionValue returns in the other tests.
		oct.encodeOctetString(enc.toByteArray());
		NameConstraints nc = new NameConstraints(oct.toByteArray());
		assertEquals(0, nc.getExcludedSubTrees().size());
		return nc.getPermittedSubTrees();
	}

	/** Path validation starts from the widest subtrees and intersects each permitted set into them. */
	@Test
	public void widestSubtreesNarrowedByIntersection() throws Exception {
		GeneralSubTrees widest = GeneralSubTrees.getWidestSubTrees();
		GeneralName dn = new GeneralName(new Name("CN=Hong Gildong,OU=Customers,O=Example Bank,C=KR"));
		GeneralName other = new GeneralName(new Name("CN=Kim,O=Other Bank,C=KR"));
		GeneralName mail = new GeneralName(new RFC822Name("user@bank.example"));
		assertEquals(1, scope(widest, dn));
		assertEquals(1, scope(widest, other));
		assertEquals(1, scope(widest, mail));

		GeneralSubTrees narrowed = widest.intersect(permitted(new GeneralName(new Name("O=Example Bank,C=KR"))));
		// Intersection keeps the number of subtrees and narrows only the directory-name entry, so
		// the other bank's name now gets code 3 while the mail name is still held.
		assertEquals(widest.size(), narrowed.size());
		assertEquals(1, scope(narrowed, dn));
		assertEquals(3, scope(narrowed, other));
		assertEquals(1, scope(narrowed, mail));

		GeneralSubTrees again = narrowed.intersect(permitted(new GeneralName(new Name("O=Other Bank,C=KR"))));
		assertEquals(-1, scope(again, dn)); // no directory name is left
		// Once no directory name remains, intersecting with Example Bank again does not bring dn
		// back.
		assertEquals(-1, scope(again.intersect(permitted(new GeneralName(new Name("O=Example Bank,C=KR")))), dn));
		assertEquals(1, scope(again, mail));
	}
}
