package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters of RSAES-OAEP: the digest algorithm and the seed to use
 * instead of a random one.
 */
public class RSAOAEPParameterSpec implements AlgorithmParameterSpec {
	private String algorithm;
	private byte[] seed;

	public RSAOAEPParameterSpec(String algorithm, byte[] seed) {
		this.algorithm = algorithm;
		// The caller's array is held, not a copy; a null seed is accepted here.
		this.seed = seed;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public byte[] getSeed() {
		return seed;
	}
}
