/*
 * Makes RC4Key objects from random bytes. An init call stores the random source and the key size
 * in bytes, and key generation fills a new array of that size from the source. Parameter-spec init
 * is always rejected.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.KeyGeneratorSpi;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

public class RC4KeyGenerator extends KeyGeneratorSpi {
	private static final String message;

	protected SecretKey _engineGenerateKey() {
		byte[] tempKey;
		// With no random source, whether before any init or after an init given null, this falls
		// back to a new SecureRandom and also resets the size to 16 bytes, discarding any size
		// passed to init.
		if (random == null) {
			random = new SecureRandom();
			keySize = 16;
		}

		tempKey = new byte[keySize];
		random.nextBytes(tempKey);
		return new RC4Key(tempKey);
	}

	protected void _engineInit(int tempKeySize, SecureRandom tempRandom) {
		random = tempRandom;
		// Converts bits to bytes with integer division: 128 gives 16, 40 gives 5, and 44 also
		// gives 5.
		keySize = tempKeySize / 8;
	}

	protected void _engineInit(SecureRandom tempRandom) {
		random = tempRandom;
		keySize = 16;
	}

	protected void _engineInit(AlgorithmParameterSpec tempParams,
			SecureRandom tempRandom) throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException(message);
	}

	SecureRandom random;

	int keySize;

	// Decodes the obfuscated message.
	static {
		// Builds message by XOR-ing each char with a value picked by its index modulo 5.
		char tempCharArray1[] = ""
				.toCharArray();
		int ch;
		int i = 0,
				j = tempCharArray1.length;
		if (j <= 1 || j > i) {
			while (j > i) {
				char chars[] = tempCharArray1;
				int at = i;
				while (true) {
					char tempChar = tempCharArray1[at];
					switch (i % 5) {
						case 0:
							ch = 58;
							break;
						case 1:
							ch = 116;
							break;
						case 2:
							ch = 115;
							break;
						case 3:
							ch = 65;
							break;
						default:
							ch = 47;
							break;
					}
					tempCharArray1[at] = (char) (tempChar ^ ch);
					i++;
					if (j != 0)
						break;
					tempCharArray1 = chars;
					at = j;
				}
				tempCharArray1 = chars;
			}
		}
		message = new String(tempCharArray1).intern();
	}
}
