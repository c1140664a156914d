package com.lordara.pki.util;

/**
 * Hexadecimal text of byte arrays: plain dumps, dumps with a separator,
 * multi-line dumps for <code>toString</code> output, and the reverse parse.
 */
public class Hex
{
	public static int flowState;

	public static int breakFlag;

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Returns the two hex digits of one byte.
	 */
	public static String dumpHex(byte b)
	{
		// Shifting a negative byte sign-extends, so the mask keeps only the high nibble; the byte
		// 0xA5 (-91) gives 'A' then '5'.
		return new String(new char[] { DIGITS[(b >> 4) & 0x0F], DIGITS[b & 0x0F] });
	}

	/**
	 * Returns the hex digits of the bytes, two per byte, with nothing between them.
	 */
	public static String dumpHex(byte[] b)
	{
		StringBuffer buf = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++)
			buf.append(DIGITS[(b[i] >> 4) & 0x0F]).append(DIGITS[b[i] & 0x0F]);
		return buf.toString();
	}

	/**
	 * Returns the hex digits of the bytes with <code>sep</code> between two bytes.
	 */
	public static String dumpHex(byte[] b, char sep)
	{
		// Three characters a byte is an upper bound: n bytes take 3n-1 characters, with no
		// separator after the last.
		StringBuffer buf = new StringBuffer(b.length * 3);
		for (int i = 0; i < b.length; i++) {
			if (i > 0)
				buf.append(sep);
			buf.append(DIGITS[(b[i] >> 4) & 0x0F]).append(DIGITS[b[i] & 0x0F]);
		}
		return buf.toString();
	}

	/**
	 * Multi-line dump, 48 characters (16 bytes) a line, bytes separated by blanks.
	 */
	public static String prettyDump(byte[] b)
	{
		return prettyDump(b, 48, ' ', 0);
	}

	/**
	 * Multi-line dump; each line holds as many bytes as fit in <code>width</code>
	 * characters at three characters a byte.
	 */
	public static String prettyDump(byte[] b, int width, char sep)
	{
		return prettyDump(b, width, sep, 0);
	}

	/**
	 * Multi-line dump as {@link #prettyDump(byte[], int, char)}, each line
	 * indented <code>indent</code> times. Lines are separated by '\n'; no
	 * newline follows the last one.
	 */
	public static String prettyDump(byte[] b, int width, char sep, int indent)
	{
		// A width of 48 gives 16 bytes a line; a width below 3 still gives one byte a line rather
		// than dividing by zero.
		int perLine = Math.max(1, width / 3);
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// A line break comes before each new line, never before the first or after the last.
			if (i % perLine == 0) {
				if (i > 0)
					buf.append('\n');
				StringUtil.indent(buf, indent);
			} else {
				buf.append(sep);
			}
			buf.append(DIGITS[(b[i] >> 4) & 0x0F]).append(DIGITS[b[i] & 0x0F]);
		}
		return buf.toString();
	}

	/**
	 * Parses hex text (either case) into bytes, two digits a byte.
	 *
	 * @throws NumberFormatException if a character is not a hex digit or
	 *             the number of digits is odd
	 */
	public static byte[] parseHexaString(String s)
	{
		// An odd length is rejected before anything is parsed; an empty string gives an empty
		// array.
		if ((s.length() & 1) != 0)
			throw new NumberFormatException("odd number of hex digits: " + s.length());
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			// Character.digit returns -1 for any character that is not a digit in base 16.
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new NumberFormatException("not a hex digit at " + (2 * i));
			// hi and lo are 0 to 15, so the value is 0 to 255 and the cast wraps the upper half:
			// "FF" gives -1.
			b[i] = (byte) ((hi << 4) | lo);
		}
		return b;
	}
}
