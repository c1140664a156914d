package com.lordara.android.sfilter.util;

/**
 * Base64 (RFC 2045 alphabet, with padding).
 */
public class UltraBase64 {
	/**
	 * Encodes the bytes; with lineSep a "\r\n" follows every 76 characters except at the end.
	 */
	public static String encodeToString(byte[] data, boolean lineSep) {
		if (lineSep) {
			// Example: 60 bytes become 80 characters, written as 76, then "\r\n", then 4.
			return java.util.Base64.getMimeEncoder().encodeToString(data);
		}
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
