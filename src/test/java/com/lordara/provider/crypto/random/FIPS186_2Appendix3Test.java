package com.lordara.provider.crypto.random;

import static org.junit.Assert.assertArrayEquals;

import java.math.BigInteger;

import org.junit.Test;

public class FIPS186_2Appendix3Test {
	private static byte[] h(String s) {
		// The leading 01 byte keeps the leading zero bytes of s and is then cut off; for example
		// "00ab" gives {0x00, 0xab}.
		byte[] b = new BigInteger("01" + s, 16).toByteArray();
		return java.util.Arrays.copyOfRange(b, 1, b.length);
	}

	// The example of FIPS 186-2 (change notice 1), Appendix 3.1 with XSEED = 0:
	// the first block w0 is kept as the previous block, the next one (w1) is output.
	@Test
	public void fips186_2Example() {
		FIPS186_2Appendix3 prng = new FIPS186_2Appendix3();
		prng.setXKey(h("bd029bbe7f51960bcf9edb2b61f06f0feb5a38b6"));
		assertArrayEquals(h("2070b3223dba372fde1c0ffc7b2e3b498b260614"), prng.getPreviousBlock());
		byte[] out = new byte[20];
		prng.nextBytes(out);
		assertArrayEquals(h("3c6c18bacb0f6c55babb13788e20d737a3275116"), out);
		// The block just output becomes the previous block.
		assertArrayEquals(out, prng.getPreviousBlock());
	}
}
