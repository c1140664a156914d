/*
 * Holds the state that mode wrappers share: the wrapped cipher, the operation mode, the block size
 * and two IV arrays. Every init overload ends in the AlgorithmParameterSpec one. That overload
 * initializes the wrapped cipher first, then reads its block size to check a given IV or to
 * generate one. The resulting IV is kept as originalIV and copied into iv, the working copy for
 * subclasses.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherSpi;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

/**
 * Base of the mode wrappers: it holds the block cipher it wraps (an ECB
 * <code>Cipher</code>), the operation mode and the initialization vector.
 */
public abstract class Wrapper extends CipherSpi {
	public static boolean earlyExit = false;

	protected int cipherMode;
	protected int blockSize;
	protected byte[] iv;
	protected byte[] originalIV;
	protected Cipher delegationCipher;
	protected SecureRandom random;

	public Wrapper(Cipher cipher) {
		this.delegationCipher = cipher;
	}

	/**
	 * The mode the wrapped block cipher is initialized in for the given
	 * operation mode.
	 */
	protected int delegationMode(int opmode) {
		// Subclasses override this when the wrapped cipher must run in a different mode from the
		// wrapper; by default both are the same.
		return opmode;
	}

	protected int _engineGetBlockSize() {
		return blockSize;
	}

	protected byte[] _engineGetIV() {
		// Returns a copy of the IV as set at init, not the working iv, so the caller's array is
		// detached from both; null before any init.
		return originalIV == null ? null : (byte[]) originalIV.clone();
	}

	protected AlgorithmParameters _engineGetParameters() {
		return null;
	}

	protected void _engineInit(int opmode, Key key, AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		AlgorithmParameterSpec spec = null;
		if (params != null) {
			try {
				// Only an IvParameterSpec is taken from the parameters; a parameter object that
				// cannot supply one is reported as an algorithm-parameter error.
				spec = params.getParameterSpec(IvParameterSpec.class);
			} catch (InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException(e.toString());
			}
		}
		_engineInit(opmode, key, spec, random);
	}

	protected void _engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException {
		try {
			// With no parameters, opmode 1 gets a random IV and any other mode fails; that failure
			// is rethrown as InvalidKeyException, the only checked exception this overload
			// declares.
			_engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e.toString());
		}
	}

	protected void _engineInit(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// Only opmodes 1 and 2 are accepted; anything else fails before the wrapped cipher is
		// touched.
		if (opmode != 1 && opmode != 2)
			throw new InvalidAlgorithmParameterException(String.valueOf(opmode));
		this.cipherMode = opmode;
		this.random = random;
		// The wrapped cipher must be initialized before the IV check, because blockSize is read
		// from it; for example, with a 16-byte block an 8-byte IV is rejected.
		delegationCipher.init(delegationMode(opmode), key, random);
		this.blockSize = delegationCipher.getBlockSize();
		if (params instanceof IvParameterSpec) {
			byte[] v = ((IvParameterSpec) params).getIV();
			if (v.length != blockSize)
				throw new InvalidAlgorithmParameterException("IV length "
						+ v.length);
			originalIV = v;
		} else if (params != null) {
			throw new InvalidAlgorithmParameterException(params.getClass()
					.getName());
		} else if (opmode == 1) {
			// A fresh SecureRandom is used when the caller passed none.
			originalIV = new byte[blockSize];
			(random != null ? random : new SecureRandom()).nextBytes(originalIV);
		} else {
			throw new InvalidAlgorithmParameterException("IV required");
		}
		// iv starts as a copy, so changes to the working IV leave originalIV, and what
		// _engineGetIV returns, as first set.
		iv = (byte[]) originalIV.clone();
	}
}
