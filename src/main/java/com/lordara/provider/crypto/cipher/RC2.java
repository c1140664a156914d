/*
 * Runs RC2 through BouncyCastle's RC2Engine under this library's BlockCipher base with 8-octet
 * blocks. _engineInit records the effective key bits from the parameters, and setKey hands them to
 * the engine together with the key.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.IllegalBlockSizeException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC2ParameterSpec;

import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.params.RC2Parameters;

/**
 * RC2 block cipher (ECB, RFC 2268), computed by BouncyCastle's RC2Engine.
 * The effective key bits come from an RC2ParameterSpec, else they are the
 * key length in bits.
 */
public class RC2 extends BlockCipher {
	private RC2Engine engine = new RC2Engine();
	private int effectiveKeyBits;

	public RC2() {
		setBlockSize(8);
	}

	protected void _engineInit(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// Stored before super._engineInit so that setKey sees the value for this init; null or any
		// other kind of spec gives 0.
		effectiveKeyBits = params instanceof RC2ParameterSpec ? ((RC2ParameterSpec) params)
				.getEffectiveKeyBits() : 0;
		super._engineInit(opmode, key, params, random);
	}

	protected void setKey(Key key) throws InvalidKeyException {
		byte[] k = key == null ? null : key.getEncoded();
		if (k == null || k.length == 0)
			throw new InvalidKeyException("no key");
		// With 0, the effective bits are the key length: a 16-octet key with no RC2ParameterSpec
		// gives 128, while a spec of 40 gives 40 for the same key. cipherMode 1 selects
		// encryption.
		engine.init(cipherMode == 1, new RC2Parameters(k,
				effectiveKeyBits > 0 ? effectiveKeyBits : k.length * 8));
	}

	protected int encryptBlock(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) throws IllegalBlockSizeException {
		return engine.processBlock(input, inputOffset, output, outputOffset);
	}

	protected int decryptBlock(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) {
		return engine.processBlock(input, inputOffset, output, outputOffset);
	}
}
