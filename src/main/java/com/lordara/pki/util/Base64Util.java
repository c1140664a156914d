package com.lordara.pki.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64 (RFC 2045 alphabet) of whole arrays and of single 4-character blocks,
 * as the PEM streams read and write them.
 */
public class Base64Util
{
	private static final byte[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

	/**
	 * Indexed by ASCII code; -1 marks characters outside the alphabet. Only bytes 0 to 127 may
	 * index it.
	 */
	private static final int[] VALUES = new int[128];

	static {
		for (int i = 0; i < VALUES.length; i++)
			VALUES[i] = -1;
		for (int i = 0; i < ALPHABET.length; i++)
			VALUES[ALPHABET[i]] = i;
	}

	/**
	 * Encodes <code>count</code> bytes of <code>in</code> (1, 2, or 3 and more
	 * for a full block of three) into four characters, padded with '='.
	 */
	public static void encodeBlock(byte[] in, int count, byte[] out)
	{
		int b0 = in[0] & 0xFF;
		int b1 = count > 1 ? in[1] & 0xFF : 0;
		int b2 = count > 2 ? in[2] & 0xFF : 0;
		out[0] = ALPHABET[b0 >> 2];
		// Example: "Man" (4D 61 6E) becomes "TWFu"; b0 >> 2 = 19, which is 'T'.
		out[1] = ALPHABET[((b0 << 4) | (b1 >> 4)) & 0x3F];
		// One input byte yields two '=' and two bytes yield one '='.
		out[2] = count > 1 ? ALPHABET[((b1 << 2) | (b2 >> 6)) & 0x3F] : (byte) '=';
		out[3] = count > 2 ? ALPHABET[b2 & 0x3F] : (byte) '=';
	}

	/**
	 * Decodes four characters into <code>out</code> and returns the number of
	 * bytes they hold (3, or 2 or 1 with '=' padding).
	 *
	 * @throws IOException if a character is outside the alphabet
	 */
	public static int decodeBlock(byte[] in, byte[] out) throws IOException
	{
		int[] v = new int[4];
		int n = 4;
		for (int i = 0; i < 4; i++) {
			// '=' is accepted only in positions 2 and 3. n keeps the index of the first '=', so
			// "TQ==" gives n = 2 and one byte.
			if (in[i] == '=') {
				if (i < 2)
					throw new IOException("bad Base64 padding");
				n = Math.min(n, i);
				v[i] = 0;
				continue;
			}
			// Java bytes are signed, so the range check keeps negative values from indexing
			// VALUES.
			v[i] = (in[i] >= 0 && in[i] < 128) ? VALUES[in[i]] : -1;
			if (v[i] < 0)
				throw new IOException("bad Base64 character: " + (char) (in[i] & 0xFF));
		}
		out[0] = (byte) ((v[0] << 2) | (v[1] >> 4));
		out[1] = (byte) ((v[1] << 4) | (v[2] >> 2));
		out[2] = (byte) ((v[2] << 6) | v[3]);
		// Four characters without padding give n = 4, so three bytes.
		return n - 1;
	}

	/**
	 * Encodes the bytes as Base64 text in lines of 64 characters separated by
	 * '\n'.
	 */
	public static byte[] encode(byte[] data)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] block = new byte[4];
		byte[] in = new byte[3];
		for (int i = 0; i < data.length; i += 3) {
			// 48 input bytes make 64 characters, so lines are 64 characters long, and no newline
			// follows the last line.
			if (i > 0 && i % 48 == 0)
				out.write('\n');
			int count = Math.min(3, data.length - i);
			System.arraycopy(data, i, in, 0, count);
			encodeBlock(in, count, block);
			out.write(block, 0, 4);
		}
		return out.toByteArray();
	}

	/**
	 * Decodes Base64 text; white space (line breaks included) is skipped.
	 *
	 * @throws IOException if the text holds another character or ends
	 *             inside a block
	 */
	public static byte[] decode(byte[] text) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] block = new byte[4];
		byte[] dec = new byte[3];
		int pos = 0;
		for (int i = 0; i < text.length; i++) {
			// Masking with 0xFF maps negative bytes to characters 128 to 255 before the
			// white-space test.
			if (Character.isWhitespace((char) (text[i] & 0xFF)))
				continue;
			block[pos++] = text[i];
			if (pos == 4) {
				out.write(dec, 0, decodeBlock(block, dec));
				pos = 0;
			}
		}
		// Left-over characters mean the text length, not counting white space, is not a multiple
		// of four.
		if (pos != 0)
			throw new IOException("Base64 text ends inside a block");
		return out.toByteArray();
	}
}
