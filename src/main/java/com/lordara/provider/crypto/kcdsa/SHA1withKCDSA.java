/*
 * Ties the KCDSA engine to one fixed algorithm name, which the static initializer builds once and
 * each constructor passes to the superclass.
 */
package com.lordara.provider.crypto.kcdsa;

import java.security.NoSuchAlgorithmException;

public class SHA1withKCDSA extends KCDSA {
	private static final String algorithmName;
	static {
		// the algorithm name is stored obfuscated
		char[] temp = "".toCharArray();
		int i = 0;
		// Each char is XORed with a mask that repeats every five positions: 57, 25, 25, 13, 114.
		while (temp.length > i) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 57;
					break;
				case 1:
					mask = 25;
					break;
				case 2:
					mask = 25;
					break;
				case 3:
					mask = 13;
					break;
				default:
					mask = 114;
					break;
			}
			temp[i] = (char) (temp[i] ^ mask);
			i++;
		}
		algorithmName = new String(temp).intern();
	}	
	public SHA1withKCDSA() throws NoSuchAlgorithmException {
		super(algorithmName);
	}
}
