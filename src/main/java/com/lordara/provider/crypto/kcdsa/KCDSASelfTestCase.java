/*
 * Runs a KCDSA self-test at run time. The static initializer builds one fixed key set (p, q, g, x,
 * y) from hexadecimal strings and a test message. selfTest then signs that message with
 * SHA1withKCDSA and with HAS160withKCDSA, and checks each signature with the matching public key.
 * Any mismatch or other error is raised as a KSXRuntimeException that carries one of the stored
 * strings.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.SelfTestCase;

import java.math.BigInteger;

public class KCDSASelfTestCase implements SelfTestCase {
	private static final String[] strings;
	static BigInteger x, y, p, q, g;
	static byte[] testMessage;
	
	static {
		// the key parameters, the test message and the error messages are stored obfuscated
		strings = new String[] {
				xorDecode(prepareChars("")),
				xorDecode(prepareChars("")),
				xorDecode(prepareChars("")),
				xorDecode(prepareChars("")),
				xorDecode(prepareChars("")),
				xorDecode(prepareChars("")),
				xorDecode(prepareChars("")),
				xorDecode(prepareChars("")),
				xorDecode(prepareChars("")),
		};
		// Entries 4 to 8 are parsed as hexadecimal key numbers, while entries 0 to 3 serve only as
		// exception messages in the two tests.
		q = new BigInteger(strings[5], 16);
		g = new BigInteger(strings[4], 16);
		y = new BigInteger(strings[8], 16);
		x = new BigInteger(strings[7], 16);
		p = new BigInteger(strings[6], 16);
		testMessage = xorDecode(prepareChars("")).getBytes();
	}

	private static String xorDecode(char[] chars) {
		int i = 0;
		// Each char is XORed in place with a mask that repeats every five positions: 17, 110, 57,
		// 127, 72. For example, index 7 gives 7 % 5 = 2, so its mask is 57.
		while (chars.length > i) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 17;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 57;
					break;
				case 3:
					mask = 127;
					break;
				default:
					mask = 72;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
			i++;
		}
		return new String(chars).intern();
	}

	private static char[] prepareChars(String s) {
		char[] chars = s.toCharArray();
		int length;
		do {
			length = chars.length;
			// Arrays of length 0 or at least 2 come back unchanged. A single char is first XORed
			// with 0x48, the same value as the fifth mask in xorDecode's cycle.
			if (length >= 2 || length == 0) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 0x48;
		return chars;
	}

	void testSHA1withKCDSA() throws KSXRuntimeException {
		try {
			KCDSAPublicKeyImpl  publicKey  = new KCDSAPublicKeyImpl(y, p, q, g);
			KCDSAPrivateKeyImpl privateKey = new KCDSAPrivateKeyImpl(x, y, p, q, g);
			SHA1withKCDSA       kcdsa      = new SHA1withKCDSA();
		
			kcdsa._engineInitSign(privateKey);
			kcdsa._engineUpdate(testMessage, 0, testMessage.length);
			byte[] signature = kcdsa._engineSign();
			
			// The message is fed again after switching to verify mode, so the signature is checked
			// against the same bytes it was made over.
			kcdsa._engineInitVerify(publicKey);
			kcdsa._engineUpdate(testMessage, 0, testMessage.length);
			if (!kcdsa._engineVerify(signature)) {
				throw new KSXRuntimeException(strings[2]);
			}
		} catch (KSXRuntimeException ksxre) {
			throw ksxre;
		}
		catch (Exception e) {
			throw new KSXRuntimeException(strings[3], e);
		}
	}
	
	void testHAS160withKCDSA() throws KSXRuntimeException {
		try {
			KCDSAPublicKeyImpl  publicKey  = new KCDSAPublicKeyImpl(y, p, q, g);
			KCDSAPrivateKeyImpl privateKey = new KCDSAPrivateKeyImpl(x, y, p, q, g);
			HAS160withKCDSA     kcdsa      = new HAS160withKCDSA();
		
			kcdsa._engineInitSign(privateKey);
			kcdsa._engineUpdate(testMessage, 0, testMessage.length);
			byte[] signature = kcdsa._engineSign();
			
			kcdsa._engineInitVerify(publicKey);
			kcdsa._engineUpdate(testMessage, 0, testMessage.length);
			if (!kcdsa._engineVerify(signature)) {
				throw new KSXRuntimeException(strings[1]);
			}
		} catch (KSXRuntimeException ksxre) {
			throw ksxre;
		}
		catch (Exception e) {
			throw new KSXRuntimeException(strings[0], e);
		}
	}

	@Override
	public void selfTest() {
		// The SHA-1 test runs first, and if it throws, the HAS-160 test is skipped.
		testSHA1withKCDSA();
		testHAS160withKCDSA();
	}
}
