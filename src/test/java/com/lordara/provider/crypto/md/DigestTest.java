/*
 * Checks HAS160, SHA1, SHA256, SHA384 and SHA512 against published known answers, as lower-case
 * hex strings.
 */
package com.lordara.provider.crypto.md;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class DigestTest {
	private static String hex(byte[] b) {
		// The width of 2 × length keeps leading zero bytes that BigInteger drops; for example, the
		// bytes 00 0f give "000f" rather than "f".
		return String.format("%0" + (b.length * 2) + "x", new BigInteger(1, b));
	}

	// HAS-160 test vectors of TTAS.KO-12.0011/R2
	@Test
	public void has160KnownAnswers() {
		assertEquals("307964ef34151d37c8047adec7ab50f4ff89762d", hex(new HAS160().digest(new byte[0])));
		assertEquals("975e810488cf2a3d49838478124afce4b1c78804", hex(new HAS160().digest("abc".getBytes())));
		byte[] million = new byte[1000000];
		Arrays.fill(million, (byte) 'a');
		MessageDigest md = new HAS160();
		// 999 is not a multiple of the block size, so parts keep straddling block edges: 1001
		// updates of 999 bytes cover 999999 bytes, and a last update of 1 byte completes the
		// million.
		for (int i = 0; i < million.length; i += 999)
			md.update(million, i, Math.min(999, million.length - i));
		assertEquals("d6ad6f0608b878da9b87999c2525cc84f4c9f18d", hex(md.digest()));
	}

	// FIPS 180-2 "abc" vectors
	@Test
	public void shaFamilyKnownAnswers() {
		byte[] abc = "abc".getBytes();
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(new SHA1().digest(abc)));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(new SHA256().digest(abc)));
		assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7",
				hex(new SHA384().digest(abc)));
		assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd"
				+ "454d4423643ce80e2a9ac94fa54ca49f", hex(new SHA512().digest(abc)));
	}
}
