/*
 * Compares arrays of bytes, chars, ints and longs as unsigned values. A longer array always ranks
 * higher, and arrays of equal length are compared element by element from index 0, where the first
 * differing element decides. Each equals method is just its compare returning 0.
 */
package com.lordara.pki.util;

public class ArrayComparator {
	/** lexical comparing two unsigned byte arrays */
	public static int compare(byte a[], byte b[]) {
		int aVal, bVal;
		// Length decides first, so {0x01, 0x00} ranks above {0xFF} even though its first byte is
		// smaller; a null array throws NullPointerException here.
		if (a.length > b.length) {
			return 1;
		} else if (a.length < b.length) {
			return -1;
		}
		for (int i = 0; i < a.length; i++) {
			// Masking reads the byte as unsigned, so (byte) 0x80 becomes 128 and ranks above 0x7F.
			aVal = (int) a[i] & 0xff;
			bVal = (int) b[i] & 0xff;
			if (aVal > bVal) {
				return 1;
			} else if (aVal < bVal) {
				return -1;
			}
		}
		return 0;
	}

	public static boolean equals(byte a[], byte b[]) {
		return compare(a, b) == 0;
	}

	/** lexical comparing two unsigned char arrays */
	public static int compare(char a[], char b[]) {
		int aVal, bVal;
		if (a.length > b.length) {
			return 1;
		} else if (a.length < b.length) {
			return -1;
		}
		for (int i = 0; i < a.length; i++) {
			aVal = (int) a[i] & 0xffff;
			bVal = (int) b[i] & 0xffff;
			if (aVal > bVal) {
				return 1;
			} else if (aVal < bVal) {
				return -1;
			}
		}
		return 0;
	}

	public static boolean equals(char a[], char b[]) {
		return compare(a, b) == 0;
	}

	/** lexical comparing two unsigned integer arrays */
	public static int compare(int a[], int b[]) {
		long aVal, bVal;
		if (a.length > b.length) {
			return 1;
		} else if (a.length < b.length) {
			return -1;
		}
		for (int i = 0; i < a.length; i++) {
			// Widening to long before masking keeps values at or above 2^31 positive, e.g. -1
			// becomes 4294967295 and ranks above 1.
			aVal = (long) a[i] & 0xffffffffL;
			bVal = (long) b[i] & 0xffffffffL;
			if (aVal > bVal) {
				return 1;
			} else if (aVal < bVal) {
				return -1;
			}
		}
		return 0;
	}

	public static boolean equals(int a[], int b[]) {
		return compare(a, b) == 0;
	}

	/** lexical comparing two unsigned long arrays */
	public static int compare(long a[], long b[]) {
		if (a.length > b.length) {
			return 1;
		} else if (a.length < b.length) {
			return -1;
		}

		for (int i = 0; i < a.length; i++) {
			// No wider primitive exists, so the sign bit is tested directly: a negative long ranks
			// above any non-negative one, e.g. -1 above Long.MAX_VALUE.
			if ((a[i] < 0) && (b[i] >= 0)) {
				return 1;
			} else if ((a[i] >= 0) && (b[i] < 0)) {
				return -1;
			} else if ((a[i] < 0) && (b[i] < 0)) {
				// When both have the top bit set, signed order matches unsigned order.
				if (a[i] < b[i]) {
					return -1;
				} else if (a[i] > b[i]) {
					return 1;
				}
			} else if ((a[i] >= 0) && (b[i] >= 0)) {
				if (a[i] > b[i]) {
					return 1;
				} else if (a[i] < b[i]) {
					return -1;
				}
			}

		}
		return 0;
	}
	
	public static boolean equals(long a[], long b[]) {
		return compare(a, b) == 0;
	}
}
