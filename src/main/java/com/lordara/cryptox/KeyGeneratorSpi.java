/*
 * Secret key generator base: each javax.crypto.KeyGeneratorSpi engine call first runs
 * SelfTest.checkKSXRunnable, then delegates to the abstract _engine method that a concrete
 * generator implements.
 */
package com.lordara.cryptox;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public abstract class KeyGeneratorSpi extends javax.crypto.KeyGeneratorSpi {
	protected abstract javax.crypto.SecretKey _engineGenerateKey();

	protected abstract void _engineInit(int keysize, SecureRandom random);

	protected abstract void _engineInit(SecureRandom random);

	protected abstract void _engineInit(AlgorithmParameterSpec params,
			SecureRandom random) throws InvalidAlgorithmParameterException;

	protected javax.crypto.SecretKey engineGenerateKey() {
		SelfTest.checkKSXRunnable();

		return _engineGenerateKey();
	}

	protected void engineInit(int keysize, SecureRandom random) {
		SelfTest.checkKSXRunnable();

		_engineInit(keysize, random);
	}

	protected void engineInit(SecureRandom random) {
		SelfTest.checkKSXRunnable();

		_engineInit(random);
	}

	/**
	 * Each init form passes the check on its own, so a failed self test stops reinitialisation as
	 * well as key generation.
	 */
	protected void engineInit(AlgorithmParameterSpec params,
			SecureRandom random) throws InvalidAlgorithmParameterException {
		SelfTest.checkKSXRunnable();

		_engineInit(params, random);
	}
}
