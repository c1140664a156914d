/*
 * Turns key specs and other secret keys into RC4Key objects. A spec must be a javax SecretKeySpec;
 * AutoJCE.toJCEX converts it to the library's SecretKeySpec, its algorithm and format are checked
 * against the class's string table, and its encoded bytes are copied into a new RC4Key. The error
 * messages and the expected names all come from that table, which is built once at class load.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.provider.AutoJCE;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class RC4KeyFactory extends SecretKeyFactorySpi {
	private static final String[] strings;

	/**
	 * Delegates so that both key-spec entry points share one set of checks and return the same
	 * RC4Key.
	 */
	protected javax.crypto.SecretKey engineGenerateSecret(
			KeySpec tempKeySpec) throws InvalidKeySpecException {
		return engineGenerateSecretX(tempKeySpec);
	}
	
	protected com.lordara.cryptox.SecretKey engineGenerateSecretX(KeySpec tempKeySpec)
			throws InvalidKeySpecException {
		// A null spec fails this test and then throws NullPointerException from getClass, not
		// InvalidKeySpecException.
		if (!(tempKeySpec instanceof SecretKeySpec))
			throw new InvalidKeySpecException(tempKeySpec.getClass().getName() + RC4KeyFactory.strings[2]);

		// The cast relies on toJCEX mapping a javax SecretKeySpec to the library's SecretKeySpec.
		com.lordara.cryptox.spec.SecretKeySpec tempSpec = (com.lordara.cryptox.spec.SecretKeySpec) AutoJCE.toJCEX(tempKeySpec);

		// This is a substring test: any algorithm name that contains strings[0] passes, while
		// engineTranslateKey requires an exact match.
		if (tempSpec.getAlgorithm().indexOf(RC4KeyFactory.strings[0]) == -1)
			throw new InvalidKeySpecException(RC4KeyFactory.strings[1]);
		// The format must equal strings[3] exactly; a null format fails the check because equals
		// returns false for null.
		if (!RC4KeyFactory.strings[3].equals(tempSpec.getFormat()))
			throw new InvalidKeySpecException(RC4KeyFactory.strings[4]);

		return new RC4Key(tempSpec.getEncoded());
	}

	protected SecretKey engineTranslateKey(SecretKey tempKey) throws InvalidKeyException {
		// Only the algorithm name is compared here; the key's format is not checked before its
		// encoded bytes are copied into a new RC4Key.
		if (!tempKey.getAlgorithm().equals(RC4KeyFactory.strings[0]))
			throw new InvalidKeyException(RC4KeyFactory.strings[5]);
		return new RC4Key(tempKey.getEncoded());
	}

	// Decodes the obfuscated string table.
	static {
		// Fills the six table entries in index order 0 to 5, with the switch on i moving j on
		// after each one; every char is XOR-ed with a value picked by its position modulo 5.
		String nameX = "",
				nameY[] = new String[6];
		String nameZ[] = nameY;
		int i = -1,
				j = 0;
		tryBlock: while (true) {
			char tempCharArray1[] = nameX.toCharArray();
			int element;
			int pos = 0,
					k = 0,
					length = tempCharArray1.length;
			if (length > 1 || length == 0)
				k = 1;
			while (true) {
				if (k == 0) {
					char chars[] = tempCharArray1;
					int at = pos;
					while (true) {
						char tempChar = tempCharArray1[at];
						switch (pos % 5) {
							case 0:
								element = 44;
								break;
							case 1:
								element = 9;
								break;
							case 2:
								element = 5;
								break;
							case 3:
								element = 93;
								break;
							default:
								element = 120;
								break;
						}
						tempCharArray1[at] = (char) (tempChar ^ element);
						pos++;
						if (length != 0)
							break;
						tempCharArray1 = chars;
						at = length;
					}
					tempCharArray1 = chars;
					k = 1;
					continue;
				}
				if (length <= pos) {
					String name = new String(tempCharArray1).intern();
					switch (i) {
						case 0:
							nameZ[j] = name;
							nameX = "";
							nameZ = nameY;
							i = 1;
							j = 2;
							continue tryBlock;
						case 1:
							nameZ[j] = name;
							nameX = "";
							nameZ = nameY;
							i = 2;
							j = 3;
							continue tryBlock;
						case 2:
							nameZ[j] = name;
							nameX = "";
							nameZ = nameY;
							i = 3;
							j = 4;
							continue tryBlock;
						case 3:
							nameZ[j] = name;
							nameX = "";
							nameZ = nameY;
							i = 4;
							j = 5;
							continue tryBlock;
						case 4:
							nameZ[j] = name;
							break tryBlock;
						default:
							nameZ[j] = name;
							nameX = "";
							nameZ = nameY;
							i = 0;
							j = 1;
							continue tryBlock;
					}
				}
				k = 0;
			}
		}
		strings = nameY;
	}
}
