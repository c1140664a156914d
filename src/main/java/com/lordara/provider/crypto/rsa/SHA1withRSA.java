/*
 * Builds an RSA signature engine whose two name arguments come from a two-entry constant table
 * decoded once when the class loads.
 */
package com.lordara.provider.crypto.rsa;

public class SHA1withRSA extends RSASignature {

	private final static String[] algorithmNames;

	static {
		String[] ss = { "", "", };
		// XOR-decode each constant with a five-value repeating key
		for (int n = 0; n < ss.length; n++) {
			char[] cs = ss[n].toCharArray();
			int i = 0;
			while (cs.length > i) {
				// Each char is XORed with the key value chosen by its index mod 5, so index 7
				// gives 7 % 5 = 2 and uses 53.
				cs[i] = (char) (cs[i]
						^ (i % 5 == 0 ? 27 : i % 5 == 1 ? 100
								: i % 5 == 2 ? 53 : i % 5 == 3 ? 6 : 114));
				i++;
			}
			ss[n] = new String(cs).intern();
		}
		algorithmNames = ss;
	}

	public SHA1withRSA() {
		// Entry 1 goes first and entry 0 second, so the table order must match the parent
		// constructor's parameter order.
		super(algorithmNames[1], algorithmNames[0]);
	}
}
