package com.lordara.provider.crypto.random;

import com.lordara.cryptox.KSXRuntimeException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.util.Arrays;

/**
 * Pseudo Random Number Generator of FIPS 186-2 Appendix 3.1 (b = 160, no
 * XSEED): x = G(t, XKEY), XKEY = (1 + XKEY + x) mod 2^160, where G is the
 * SHA-1 compression function. The first block made from a new XKEY is kept
 * as the previous block and not output; each new block must differ from the
 * previous one (continuous test).
 */
public class FIPS186_2Appendix3 extends SecureRandomSpi {
	public static boolean controlFlag = false;

	/**
	 * Initial SHA-1 chaining values, used as t in G(t, c).
	 */
	private static final int[] T = { 0x67452301, 0xefcdab89, 0x98badcfe,
			0x10325476, 0xc3d2e1f0 };
	/**
	 * XKEY arithmetic is done modulo 2^160.
	 */
	private static final BigInteger MOD = BigInteger.ONE.shiftLeft(160);

	private byte[] xKey;
	private byte[] previousBlock;

	public FIPS186_2Appendix3() {
	}

	public void setXKey(byte[] xKey) {
		this.xKey = (byte[]) xKey.clone();
		// The first block from a new XKEY becomes the comparison block and is never output.
		this.previousBlock = nextBlock();
	}

	public byte[] getPreviousBlock() {
		return previousBlock == null ? null : (byte[]) previousBlock.clone();
	}

	// G(t, c): the SHA-1 compression of c padded with zeros to 512 bits
	private static byte[] g(byte[] c) {
		int[] w = new int[80];
		// Bytes are packed big-endian into words. Unused words stay zero, which gives the zero
		// padding to 512 bits; no SHA-1 length padding is added.
		for (int i = 0; i < c.length; i++)
			w[i / 4] |= (c[i] & 0xff) << (24 - 8 * (i % 4));
		// SHA-1 message schedule expansion.
		for (int i = 16; i < 80; i++)
			w[i] = Integer.rotateLeft(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
		int a = T[0], b = T[1], cc = T[2], d = T[3], e = T[4];
		for (int i = 0; i < 80; i++) {
			int f, k;
			if (i < 20) {
				f = (b & cc) | (~b & d);
				k = 0x5a827999;
			} else if (i < 40) {
				f = b ^ cc ^ d;
				k = 0x6ed9eba1;
			} else if (i < 60) {
				f = (b & cc) | (b & d) | (cc & d);
				k = 0x8f1bbcdc;
			} else {
				f = b ^ cc ^ d;
				k = 0xca62c1d6;
			}
			int tmp = Integer.rotateLeft(a, 5) + f + e + k + w[i];
			e = d;
			d = cc;
			cc = Integer.rotateLeft(b, 30);
			b = a;
			a = tmp;
		}
		// The feed-forward adds the initial values; int addition wraps modulo 2^32, as SHA-1
		// requires.
		int[] h = { T[0] + a, T[1] + b, T[2] + cc, T[3] + d, T[4] + e };
		byte[] out = new byte[20];
		for (int i = 0; i < 20; i++)
			out[i] = (byte) (h[i / 4] >>> (24 - 8 * (i % 4)));
		return out;
	}

	private byte[] nextBlock() {
		byte[] x = g(xKey);
		BigInteger k = new BigInteger(1, xKey).add(BigInteger.ONE)
				.add(new BigInteger(1, x)).mod(MOD);
		// toByteArray can return 21 bytes (a sign byte) or fewer than 20. The low 20 bytes are
		// kept, left-padded. For example, a value below 2^152 gives 19 bytes and one leading zero.
		byte[] kb = k.toByteArray();
		xKey = new byte[20];
		int n = Math.min(20, kb.length);
		System.arraycopy(kb, kb.length - n, xKey, 20 - n, n);
		return x;
	}

	public synchronized void nextBytes(byte[] bytes) {
		// Unseeded use seeds XKEY from a platform SecureRandom.
		if (xKey == null) {
			byte[] seed = new byte[20];
			new SecureRandom().nextBytes(seed);
			setXKey(seed);
		}
		for (int off = 0; off < bytes.length; off += 20) {
			byte[] x = nextBlock();
			// Equal consecutive blocks fail the continuous test with an unchecked exception.
			if (Arrays.equals(x, previousBlock))
				throw new KSXRuntimeException("continuous random test failed");
			previousBlock = x;
			// Only part of the last block may be used, and the rest is discarded. For example, 45
			// bytes take three blocks and use 5 bytes of the last.
			System.arraycopy(x, 0, bytes, off, Math.min(20, bytes.length - off));
		}
	}

	protected void engineSetSeed(byte[] seed) {
		byte[] k = new byte[20];
		// This replaces XKEY. A seed longer than 20 bytes is cut to its first 20; a shorter one is
		// zero-padded at the end.
		System.arraycopy(seed, 0, k, 0, Math.min(20, seed.length));
		setXKey(k);
	}

	protected void engineNextBytes(byte[] bytes) {
		nextBytes(bytes);
	}

	protected byte[] engineGenerateSeed(int numBytes) {
		// Seed bytes come from a platform SecureRandom, not from this generator.
		byte[] seed = new byte[numBytes];
		new SecureRandom().nextBytes(seed);
		return seed;
	}
}
