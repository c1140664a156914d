/*
 * Creates a PKCS#1 v1.5 RSA signature engine whose algorithm name is decoded once at class load
 * and handed to the parent constructor.
 */
package com.lordara.provider.crypto.rsa;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class SHA384withRSA extends RSAPKCS1v15Signature {

	private final static String algorithm;

	static {
		String s = new String("");
		// XOR-decode the constant with a five-value repeating key
		char[] cs = s.toCharArray();
		int i = 0;
		while (cs.length > i) {
			// Index 8 gives 8 % 5 = 3, so that char is XORed with 45; the key repeats every five
			// chars.
			cs[i] = (char) (cs[i]
					^ ((i % 5 == 0 ? 116 : i % 5 == 1 ? 27 : (i % 5 == 2 ? 74 : (i % 5 == 3 ? 45
							: 40)))));
			i++;
		}
		algorithm = new String(cs).intern();
	}

	public SHA384withRSA() throws NoSuchAlgorithmException,
			NoSuchProviderException {
		super(algorithm);
	}
}
