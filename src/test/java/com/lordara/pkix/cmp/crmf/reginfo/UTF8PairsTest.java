/*
 * Encodes two utf8Pairs entries whose values hold % and ?, decodes the DER bytes into an empty
 * UTF8Pairs and expects each value back unchanged by key.
 */
package com.lordara.pkix.cmp.crmf.reginfo;

import static org.junit.Assert.*;

import com.lordara.pki.asn1.DERDecoder;

import org.junit.Test;

/** RegInfo utf8Pairs: what is encoded reads back the same. */
public class UTF8PairsTest {

	@Test
	public void valuesWithPercentAndQuestionMarkReadBackUnchanged() throws Exception {
		UTF8Pairs out = new UTF8Pairs("rate", "50%");
		out.put("query", "a?b");
		UTF8Pairs in = new UTF8Pairs();
		in.decode(new DERDecoder(out.getEncoded()));
		assertEquals("50%", in.get("rate"));
		assertEquals("a?b", in.get("query"));
	}
}
