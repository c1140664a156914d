package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.IllegalBlockSizeException;

import java.security.InvalidKeyException;
import java.security.Key;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * DES block cipher (ECB), computed by BouncyCastle's DESEngine.
 */
public class DES extends BlockCipher {
	private DESEngine engine = new DESEngine();

	public DES() {
		setBlockSize(8);
	}

	protected void setKey(Key key) throws InvalidKeyException {
		byte[] k = key == null ? null : key.getEncoded();
		if (k == null)
			throw new InvalidKeyException("no key");
		try {
			engine.init(cipherMode == 1, new KeyParameter(k));
		} catch (IllegalArgumentException e) {
			throw new InvalidKeyException(e.getMessage());
		}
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
