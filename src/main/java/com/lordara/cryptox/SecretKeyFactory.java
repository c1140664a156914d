/*
 * Secret key factory that takes a provider's SecretKeyFactory service only when its implementation
 * extends this package's SecretKeyFactorySpi; generateSecret then calls engineGenerateSecretX
 * directly, without the self-test gate the engine bases use.
 */
package com.lordara.cryptox;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class SecretKeyFactory {
	private SecretKeyFactorySpi spi;
	private Provider provider;
	private String algorithm;

	protected SecretKeyFactory(SecretKeyFactorySpi spi, Provider provider,
			String algorithm) {
		this.spi = spi;
		this.provider = provider;
		this.algorithm = algorithm;
	}

	/**
	 * Providers are tried in the preference order Security.getProviders returns; any failure
	 * there, a wrong implementation type included, is swallowed and the next provider tried, so
	 * the caller sees only a final NoSuchAlgorithmException.
	 */
	public static final SecretKeyFactory getInstance(String algorithm)
			throws NoSuchAlgorithmException {
		Provider[] providers = Security.getProviders();
		for (int i = 0; i < providers.length; i++) {
			try {
				return create(algorithm, providers[i]);
			} catch (Exception e) {
			}
		}
		throw new NoSuchAlgorithmException(algorithm);
	}

	public static final SecretKeyFactory getInstance(String algorithm,
			String provider) throws NoSuchAlgorithmException,
			NoSuchProviderException {
		Provider p = Security.getProvider(provider);
		if (p == null)
			throw new NoSuchProviderException(provider);
		return create(algorithm, p);
	}

	private static SecretKeyFactory create(String algorithm, Provider p)
			throws NoSuchAlgorithmException {
		Provider.Service s = p.getService("SecretKeyFactory", algorithm);
		if (s == null)
			throw new NoSuchAlgorithmException(algorithm);
		// No constructor parameter is passed; a result of another type is reported as
		// NoSuchAlgorithmException rather than a ClassCastException.
		Object impl = s.newInstance(null);
		if (!(impl instanceof SecretKeyFactorySpi))
			throw new NoSuchAlgorithmException(algorithm);
		return new SecretKeyFactory((SecretKeyFactorySpi) impl, p, algorithm);
	}

	public final String getAlgorithm() {
		return algorithm;
	}

	public final Provider getProvider() {
		return provider;
	}

	public final SecretKey generateSecret(KeySpec keySpec)
			throws InvalidKeySpecException {
		return spi.engineGenerateSecretX(keySpec);
	}
}
