/*
 * Adapts a BouncyCastle BlockCipher engine to this library's BlockCipher base. The block size
 * comes from the engine, setKey initialises the engine with the raw key bytes, and each block call
 * is one processBlock.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.IllegalBlockSizeException;

import java.security.InvalidKeyException;
import java.security.Key;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A block cipher (ECB) computed by one of BouncyCastle's engines.
 */
abstract class EngineBlockCipher extends com.lordara.provider.crypto.cipher.BlockCipher {
	private final BlockCipher engine;

	EngineBlockCipher(BlockCipher engine) {
		this.engine = engine;
		// For example, 8 octets for DESEngine and 16 for ARIAEngine.
		setBlockSize(engine.getBlockSize());
	}

	protected void setKey(Key key) throws InvalidKeyException {
		byte[] k = key == null ? null : key.getEncoded();
		if (k == null)
			throw new InvalidKeyException("no key");
		try {
			// cipherMode 1 sets up the engine for encryption and any other value for decryption; a
			// key with no encoding is rejected before this point.
			engine.init(cipherMode == 1, new KeyParameter(k));
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) { // a key of the wrong length
			throw new InvalidKeyException(e.getMessage());
		}
	}

	protected int encryptBlock(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) throws IllegalBlockSizeException {
		// inputLen is not read; processBlock handles exactly one block at inputOffset and returns
		// its size.
		return engine.processBlock(input, inputOffset, output, outputOffset);
	}

	protected int decryptBlock(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) {
		return engine.processBlock(input, inputOffset, output, outputOffset);
	}
}
