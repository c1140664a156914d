/*
 * Extends java.security.KeyPairGenerator rather than its Spi, so an instance is itself the public
 * generator; generateKeyPair and both initialize overloads run SelfTest.checkKSXRunnable and then
 * delegate to the abstract underscore methods.
 */
package com.lordara.cryptox;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public abstract class KeyPairGenerator extends java.security.KeyPairGenerator {
	/**
	 * The algorithm name goes to the parent and is what getAlgorithm() reports.
	 */
	protected KeyPairGenerator(String algorithm) {
		super(algorithm);
	}

	protected abstract KeyPair _generateKeyPair();

	protected abstract void _initialize(int keysize, SecureRandom random);

	protected abstract void _initialize(AlgorithmParameterSpec params,
			SecureRandom random) throws InvalidAlgorithmParameterException;

	public KeyPair generateKeyPair() {
		SelfTest.checkKSXRunnable();

		return _generateKeyPair();
	}

	public void initialize(int keysize, SecureRandom random) {
		SelfTest.checkKSXRunnable();

		_initialize(keysize, random);
	}

	public void initialize(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		SelfTest.checkKSXRunnable();

		_initialize(params, random);
	}
}
