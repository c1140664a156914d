/*
 * Turns a wrapped block cipher into a stream cipher. nextKeyStream runs the cipher over the
 * register iv to fill keyStream, and each update XORs input bytes with keyStream from
 * keyStreamPos, refilling it after every blockSize bytes. That state carries across update calls,
 * and doFinal puts iv back to originalIV so the next message starts fresh.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class is OFB mode wrapper of Block cipher: the wrapped cipher
 * encrypts the feedback register to make the key stream, which is XORed
 * with the data. Encryption and decryption are the same operation, and the
 * output is as long as the input.
 */
public class OFBWrapper extends Wrapper {
	protected byte[] keyStream;
	protected int keyStreamPos;

	public OFBWrapper(Cipher c) {
		super(c);
	}

	/**
	 * Every opmode maps to 1, since both directions only run the wrapped cipher over the register.
	 */
	protected int delegationMode(int opmode) {
		return 1;
	}

	protected void _engineInit(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		super._engineInit(opmode, key, params, random);
		keyStream = new byte[blockSize];
		// A position equal to blockSize marks the key stream as used up, so the first byte fetches
		// a new block.
		keyStreamPos = blockSize;
	}

	protected void nextKeyStream() {
		try {
			delegationCipher.doFinal(iv, 0, blockSize, keyStream, 0);
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
		// Full-block feedback: the output block becomes the next register.
		System.arraycopy(keyStream, 0, iv, 0, blockSize);
		keyStreamPos = 0;
	}

	protected int _engineUpdate(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset)
			throws javax.crypto.ShortBufferException {
		// Checked before any byte is written, so a short buffer leaves no partial output. Example
		// with blockSize 8 from a fresh init: 20 input bytes refill the key stream at i = 0, 8 and
		// 16 and leave keyStreamPos at 4, so the next call first uses the remaining 4 key-stream
		// bytes.
		if (output.length - outputOffset < inputLen)
			throw new com.lordara.cryptox.ShortBufferException();
		for (int i = 0; i < inputLen; i++) {
			if (keyStreamPos == blockSize)
				nextKeyStream();
			output[outputOffset + i] = (byte) (input[inputOffset + i] ^ keyStream[keyStreamPos++]);
		}
		return inputLen;
	}

	protected byte[] _engineUpdate(byte[] input, int inputOffset, int inputLen) {
		byte[] out = new byte[inputLen];
		try {
			// out has exactly inputLen bytes, so the space check cannot fail here.
			_engineUpdate(input, inputOffset, inputLen, out, 0);
		} catch (javax.crypto.ShortBufferException e) {
		}
		return out;
	}

	protected int _engineDoFinal(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset)
			throws javax.crypto.ShortBufferException {
		int n = input == null ? 0 : _engineUpdate(input, inputOffset,
				inputLen, output, outputOffset);
		iv = (byte[]) originalIV.clone();
		keyStreamPos = blockSize;
		return n;
	}

	protected byte[] _engineDoFinal(byte[] input, int inputOffset, int inputLen) {
		byte[] out = input == null ? new byte[0] : _engineUpdate(input,
				inputOffset, inputLen);
		iv = (byte[]) originalIV.clone();
		keyStreamPos = blockSize;
		return out;
	}

	protected int _engineGetOutputSize(int inputLen) {
		return inputLen;
	}

	protected void _engineSetMode(String mode) throws NoSuchAlgorithmException {
		if (mode.equalsIgnoreCase("OFB") || mode.equals(""))
			return;
		throw new NoSuchAlgorithmException(mode);
	}

	protected void _engineSetPadding(String padding)
			throws NoSuchPaddingException {
		if (padding.equalsIgnoreCase("NoPadding") || padding.equals(""))
			return;
		throw new NoSuchPaddingException(padding);
	}
}
