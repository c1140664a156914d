/*
 * Checks Base64Util against an openssl PEM file, and checks Hex's dump, parse and pretty-print
 * forms on a three-byte array, including the exception each throws on bad input.
 */
package com.lordara.pki.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lordara.pki.asn1.DERCodecTest;

import java.io.IOException;

import org.junit.Test;

public class HexBase64Test {

	/** The Base64 body of an openssl PEM file decodes to the DER file, and encodes back. */
	@Test
	public void base64OfOpensslPem() throws Exception {
		String pem = new String(DERCodecTest.resource("ee.pem"), "US-ASCII");
		// The body runs from after the BEGIN line up to the END marker and keeps its line breaks.
		// So decode must skip them and encode must break lines the same way; trim only drops the
		// final newline.
		String body = pem.substring(pem.indexOf('\n') + 1, pem.indexOf("-----END"));
		byte[] der = DERCodecTest.resource("ee.der");
		assertArrayEquals(der, Base64Util.decode(body.getBytes()));
		assertEquals(body.trim(), new String(Base64Util.encode(der)));
		assertArrayEquals(new byte[] { 'a' }, Base64Util.decode("YQ==".getBytes()));
		try {
			Base64Util.decode("YQ=*".getBytes());
			fail("bad character");
		} catch (IOException expected) {
		}
	}

	@Test
	public void hexDumpsAndParse() {
		byte[] b = { 0x00, (byte)0xAB, 0x7F };
		assertEquals("00AB7F", Hex.dumpHex(b));
		assertEquals("00:AB:7F", Hex.dumpHex(b, ':'));
		assertEquals("AB", Hex.dumpHex((byte)0xAB));
		assertArrayEquals(b, Hex.parseHexaString("00ab7F"));
		// With these arguments the first two bytes fit on one line and the third starts a new one.
		assertEquals("00 AB\n7F", Hex.prettyDump(b, 6, ' '));
		try {
			Hex.parseHexaString("0G");
			fail("not hex");
		} catch (NumberFormatException expected) {
		}
	}
}
