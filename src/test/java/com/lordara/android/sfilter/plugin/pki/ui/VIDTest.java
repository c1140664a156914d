/*
 * Checks that a VID decoded from a fixed DER value re-encodes to exactly the same bytes.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import static org.junit.Assert.assertArrayEquals;

import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;

import org.junit.Test;

public class VIDTest {
	/** VID ::= SEQUENCE { hashAlgorithm (SHA-1), virtualID [0] EXPLICIT OCTET STRING } re-encodes as read. */
	@Test
	public void reencodesAsDecoded() throws Exception {
		byte[] der = { 0x30, 0x11, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00,
				(byte) 0xA0, 0x04, 0x04, 0x02, (byte) 0xAA, (byte) 0xBB };
		VID vid = new VID();
		vid.decode(new DERDecoder(der));
		DEREncoder enc = new DEREncoder();
		vid.encode(enc);
		// Any difference in tag, length form or field order makes the arrays differ, so this also
		// holds the encoder to DER output.
		assertArrayEquals(der, enc.toByteArray());
	}
}
