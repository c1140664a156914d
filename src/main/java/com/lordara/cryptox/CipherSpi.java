/*
 * Cipher engine base that puts the provider's self-test gate in front of each
 * javax.crypto.CipherSpi engine call. Each engine method first calls SelfTest.checkKSXRunnable and
 * then forwards its arguments unchanged to the matching _engine method, which a concrete cipher
 * implements. The check throws KSXRuntimeException only when the power-up test has FAILED and
 * LordaraProvider.mode is set. Before powerUp has run, or after it passed, calls go straight
 * through.
 */
package com.lordara.cryptox;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public abstract class CipherSpi extends javax.crypto.CipherSpi {
	public static boolean controlFlag = false;

	/**
	 * Subclasses put the algorithm here rather than in engineDoFinal; overriding an engine method
	 * instead would skip the self-test check.
	 */
	protected abstract int _engineDoFinal(byte[] input, int inputOffset,
			int inputLen, byte[] output, int outputOffset)
			throws javax.crypto.ShortBufferException,
			IllegalBlockSizeException, BadPaddingException;

	protected abstract byte[] _engineDoFinal(byte[] input, int inputOffset,
			int inputLen) throws IllegalBlockSizeException, BadPaddingException;

	protected abstract int _engineGetBlockSize();

	/**
	 * May return null when the cipher uses no IV; the gated engineGetIV returns whatever the
	 * subclass gives.
	 */
	protected abstract byte[] _engineGetIV();

	protected abstract int _engineGetOutputSize(int inputLen);

	protected abstract AlgorithmParameters _engineGetParameters();

	protected abstract void _engineInit(int opmode, Key key,
			AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException;

	protected abstract void _engineInit(int opmode, Key key,
			SecureRandom random) throws InvalidKeyException;

	protected abstract void _engineInit(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException;

	protected abstract void _engineSetMode(String mode)
			throws NoSuchAlgorithmException;

	protected abstract void _engineSetPadding(String padding)
			throws NoSuchPaddingException;

	protected abstract int _engineUpdate(byte[] input, int inputOffset,
			int inputLen, byte[] output, int outputOffset)
			throws javax.crypto.ShortBufferException;

	protected abstract byte[] _engineUpdate(byte[] input, int inputOffset,
			int inputLen);

	/**
	 * Key size, wrap and unwrap are optional: unless a subclass overrides these three, the gated
	 * engine methods throw UnsupportedOperationException once the self-test check has passed.
	 */
	protected int _engineGetKeySize(Key key) throws InvalidKeyException {
		throw new UnsupportedOperationException();
	}

	protected byte[] _engineWrap(Key key) throws IllegalBlockSizeException,
			InvalidKeyException {
		throw new UnsupportedOperationException();
	}

	protected Key _engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,
			int wrappedKeyType) throws InvalidKeyException,
			NoSuchAlgorithmException {
		throw new UnsupportedOperationException();
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset)
			throws javax.crypto.ShortBufferException,
			IllegalBlockSizeException, BadPaddingException {
		// The check runs before delegation, so after a failed self test in KSX mode no input
		// reaches the cipher and nothing is written to output.
		SelfTest.checkKSXRunnable();

		return _engineDoFinal(input, inputOffset, inputLen, output,
				outputOffset);
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {
		SelfTest.checkKSXRunnable();

		return _engineDoFinal(input, inputOffset, inputLen);
	}

	/**
	 * Even size and IV queries are gated, so after a failure every method on the cipher throws,
	 * not only the ones that process data.
	 */
	protected int engineGetBlockSize() {
		SelfTest.checkKSXRunnable();

		return _engineGetBlockSize();
	}

	protected byte[] engineGetIV() {
		SelfTest.checkKSXRunnable();

		return _engineGetIV();
	}

	protected int engineGetKeySize(Key key) throws InvalidKeyException {
		SelfTest.checkKSXRunnable();

		return _engineGetKeySize(key);
	}

	protected int engineGetOutputSize(int inputLen) {
		SelfTest.checkKSXRunnable();

		return _engineGetOutputSize(inputLen);
	}

	protected AlgorithmParameters engineGetParameters() {
		SelfTest.checkKSXRunnable();

		return _engineGetParameters();
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		SelfTest.checkKSXRunnable();

		_engineInit(opmode, key, params, random);
	}

	protected void engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException {
		SelfTest.checkKSXRunnable();

		_engineInit(opmode, key, random);
	}

	protected void engineInit(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		SelfTest.checkKSXRunnable();

		_engineInit(opmode, key, params, random);
	}

	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		SelfTest.checkKSXRunnable();

		_engineSetMode(mode);
	}

	protected void engineSetPadding(String padding)
			throws NoSuchPaddingException {
		SelfTest.checkKSXRunnable();

		_engineSetPadding(padding);
	}

	/**
	 * Both update forms hand back whatever _engineUpdate produces; any buffering of partial blocks
	 * between calls is up to the subclass.
	 */
	protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset)
			throws javax.crypto.ShortBufferException {
		SelfTest.checkKSXRunnable();

		return _engineUpdate(input, inputOffset, inputLen, output,
				outputOffset);
	}

	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		SelfTest.checkKSXRunnable();

		return _engineUpdate(input, inputOffset, inputLen);
	}

	protected byte[] engineWrap(Key key) throws IllegalBlockSizeException,
			InvalidKeyException {
		SelfTest.checkKSXRunnable();

		return _engineWrap(key);
	}

	protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,
			int wrappedKeyType) throws InvalidKeyException,
			NoSuchAlgorithmException {
		SelfTest.checkKSXRunnable();

		return _engineUnwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
	}
}
