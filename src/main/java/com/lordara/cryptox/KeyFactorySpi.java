/*
 * Key factory base that runs SelfTest.checkKSXRunnable before each java.security.KeyFactorySpi
 * engine call and then forwards the unchanged arguments to the abstract _engine method of the same
 * shape; subclasses implement only the underscore methods.
 */
package com.lordara.cryptox;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public abstract class KeyFactorySpi extends java.security.KeyFactorySpi {
	protected abstract PrivateKey _engineGeneratePrivate(KeySpec keySpec)
			throws InvalidKeySpecException;

	protected abstract PublicKey _engineGeneratePublic(KeySpec keySpec)
			throws InvalidKeySpecException;

	protected abstract KeySpec _engineGetKeySpec(Key key, Class keySpec)
			throws InvalidKeySpecException;

	protected abstract Key _engineTranslateKey(Key key)
			throws InvalidKeyException;

	/**
	 * After a failed self test in KSX mode this throws the unchecked KSXRuntimeException before
	 * any key spec is examined.
	 */
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
			throws InvalidKeySpecException {
		SelfTest.checkKSXRunnable();

		return _engineGeneratePrivate(keySpec);
	}

	protected PublicKey engineGeneratePublic(KeySpec keySpec)
			throws InvalidKeySpecException {
		SelfTest.checkKSXRunnable();

		return _engineGeneratePublic(keySpec);
	}

	protected KeySpec engineGetKeySpec(Key key, Class keySpec)
			throws InvalidKeySpecException {
		SelfTest.checkKSXRunnable();

		return _engineGetKeySpec(key, keySpec);
	}

	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		SelfTest.checkKSXRunnable();

		return _engineTranslateKey(key);
	}
}
