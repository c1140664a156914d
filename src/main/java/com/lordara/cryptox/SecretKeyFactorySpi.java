/*
 * Secret key factory base whose engineGenerateSecretX returns this package's SecretKey type.
 */
package com.lordara.cryptox;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public abstract class SecretKeyFactorySpi extends javax.crypto.SecretKeyFactorySpi {
	protected abstract SecretKey engineGenerateSecretX(KeySpec keySpec)
			throws InvalidKeySpecException;

	/**
	 * Builds a SecretKeySpec from the key's encoding when keySpec is that class or a supertype
	 * such as KeySpec; any other class, null included, throws.
	 */
	protected KeySpec engineGetKeySpec(javax.crypto.SecretKey key, Class keySpec)
			throws InvalidKeySpecException {
		if (keySpec != null && keySpec.isAssignableFrom(com.lordara.cryptox.spec.SecretKeySpec.class))
			return new com.lordara.cryptox.spec.SecretKeySpec(key.getEncoded(), key.getAlgorithm());
		throw new InvalidKeySpecException(String.valueOf(keySpec));
	}
}
