/*
 * Runs DES in CBC mode with a key and IV both derived from a PBEKey by PBKDF1, then hands them to
 * the DEScbc superclass. engineInit with a parameter spec produces 16 bytes with the digest named
 * in strTable[2] and splits them into an 8-byte DES key and an 8-byte IV. It then sets the padding
 * and calls the superclass init. The other two init forms always throw.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.pki.pkcs5.PBEKey;
import com.lordara.pki.pkcs5.PBKDF1;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.NoSuchPaddingException;

public class PBEWithMD2AndDES extends DEScbc {

	/**
	 * Exception messages, the padding name and the digest name, decoded at class load.
	 */
	private static final String[] strTable = {
			decode(""),
			decode(""),
			decode(""), decode(""),
			decode(""), };

	// Decodes an obfuscated string constant
	private static String decode(String s) {
		// XOR keys cycle through 69, 55, 25, 8 and 50 by index modulo 5.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 69;
				break;
			case 1:
				key = 55;
				break;
			case 2:
				key = 25;
				break;
			case 3:
				key = 8;
				break;
			default:
				key = 50;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public PBEWithMD2AndDES() throws NoSuchAlgorithmException,
			NoSuchPaddingException, NoSuchProviderException {
		super();
	}

	public void engineInit(int opmode, Key key, AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException(strTable[0]);
	}

	public void engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException {
		throw new InvalidKeyException(strTable[0]);
	}

	public void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		boolean earlyExit = Wrapper.earlyExit;
		byte[] derivedKey = new byte[8];
		byte[] initVector = new byte[8];
		// A javax spec is converted with AutoJCE.toJCEX; the casts below need a lordara
		// PBEParameterSpec and a PBEKey, and any other type throws ClassCastException.
		if (params instanceof javax.crypto.spec.PBEParameterSpec) {
			params = (AlgorithmParameterSpec) AutoJCE.toJCEX(params);
		}

		try {
			MessageDigest mdalgo = MessageDigest.getInstance(strTable[2]);
			PBKDF1 pbe = new PBKDF1((PBEKey) key,
					(com.lordara.cryptox.spec.PBEParameterSpec) params, mdalgo, 16);
			byte[] derivedData = pbe.process();
			// Of the 16 derived bytes, bytes 0 to 7 become the DES key and bytes 8 to 15 the IV.
			System.arraycopy(derivedData, 0, derivedKey, 0, 8);
			System.arraycopy(derivedData, 8, initVector, 0, 8);
			// Clears the derived buffer once both parts are copied out; when Wrapper.earlyExit is
			// true the loop stops after index 0.
			for (int i = 0; i < derivedData.length; i++) {
				derivedData[i] = 0;
				if (earlyExit) {
					break;
				}
			}
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidAlgorithmParameterException(strTable[3]);
		}

		try {
			// Sets the padding on every init, overriding any padding set earlier.
			engineSetPadding(strTable[1]);
		} catch (NoSuchPaddingException e) {
			throw new InvalidAlgorithmParameterException(strTable[4]);
		}

		super.engineInit(opmode, new DESKey(derivedKey),
				new IvParameterSpec(initVector), random);
	}
}
