/*
 * Defines a DSA signature variant whose only contribution is the algorithm name it passes to the
 * DSA base class constructor. That name is built once in the static initializer.
 */
package com.lordara.provider.crypto.dsa;

import java.security.NoSuchAlgorithmException;


public class MD5withDSA extends DSA {

	 private final static String algorithmName;

	/**
	 * Static initialization finishes before any instance is created, so algorithmName is already
	 * set when it reaches super.
	 */
	public MD5withDSA() throws NoSuchAlgorithmException {
		super(algorithmName);
	}

	// XOR-decodes the algorithm name with a five-value key cycle.
	static {
		char[] text = "".toCharArray();
		int n = 0;
		while (text.length > n) {
			int key;
			switch (n % 5) {
			case 0: key = 84; break;
			case 1: key = 108; break;
			case 2: key = 108; break;
			case 3: key = 83; break;
			default: key = 36; break;
			}
			text[n] = (char) (text[n] ^ key);
			n++;
		}
		algorithmName = new String(text).intern();
	}
}
