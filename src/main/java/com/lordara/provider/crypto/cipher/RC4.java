/*
 * Exposes BouncyCastle's RC4Engine as a cipher. Init feeds the raw key to the engine, each update
 * XORs the data with the running key stream, and each doFinal resets the engine so the next
 * message starts from the beginning of the key stream. It has no block size, IV or parameters, and
 * it accepts only ECB or empty for the mode and NoPadding or empty for the padding.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.NoSuchPaddingException;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * RC4 stream cipher, computed by BouncyCastle's RC4Engine. The key stream
 * restarts from the key after each doFinal.
 */
public class RC4 extends CipherSpi {
	private RC4Engine engine = new RC4Engine();

	public RC4() {
	}

	protected int _engineDoFinal(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset)
			throws javax.crypto.ShortBufferException {
		int n = input == null ? 0 : _engineUpdate(input, inputOffset,
				inputLen, output, outputOffset);
		// Without this reset, two messages under the same key would use different parts of the
		// stream; with it, encrypting the same bytes twice gives the same output.
		engine.reset();
		return n;
	}

	protected byte[] _engineDoFinal(byte[] input, int inputOffset, int inputLen) {
		byte[] out = input == null ? new byte[0] : _engineUpdate(input,
				inputOffset, inputLen);
		engine.reset();
		return out;
	}

	protected int _engineGetBlockSize() {
		// Zero marks a stream cipher with no block alignment.
		return 0;
	}

	protected byte[] _engineGetIV() {
		return null;
	}

	protected int _engineGetOutputSize(int inputLen) {
		return inputLen;
	}

	protected AlgorithmParameters _engineGetParameters() {
		return null;
	}

	protected void _engineInit(int opmode, Key key, AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException {
		_engineInit(opmode, key, random);
	}

	protected void _engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException {
		byte[] keyBytes = key == null ? null : key.getEncoded();
		if (keyBytes == null || keyBytes.length == 0)
			throw new InvalidKeyException("no key");
		// RC4 XORs the same key stream either way, so whether opmode is 1 does not change the
		// output.
		engine.init(opmode == 1, new KeyParameter(keyBytes));
	}

	protected void _engineInit(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// Any parameter spec is refused, since RC4 takes none; only null passes.
		if (params != null)
			throw new InvalidAlgorithmParameterException(params.getClass()
					.getName());
		_engineInit(opmode, key, random);
	}

	protected void _engineSetMode(String mode) throws NoSuchAlgorithmException {
		if (mode.equalsIgnoreCase("ECB") || mode.equals(""))
			return;
		throw new NoSuchAlgorithmException(mode);
	}

	protected void _engineSetPadding(String padding)
			throws NoSuchPaddingException {
		if (padding.equalsIgnoreCase("NoPadding") || padding.equals(""))
			return;
		throw new NoSuchPaddingException(padding);
	}

	protected int _engineUpdate(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset)
			throws javax.crypto.ShortBufferException {
		// Checked before processing, so a short buffer writes nothing and does not advance the key
		// stream.
		if (output.length - outputOffset < inputLen)
			throw new com.lordara.cryptox.ShortBufferException();
		engine.processBytes(input, inputOffset, inputLen, output, outputOffset);
		return inputLen;
	}

	protected byte[] _engineUpdate(byte[] input, int inputOffset, int inputLen) {
		byte[] out = new byte[inputLen];
		// out has exactly inputLen bytes, so no space check is needed.
		engine.processBytes(input, inputOffset, inputLen, out, 0);
		return out;
	}
}
