package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Tells a signature that its input is already the digest made with the
 * named digest algorithm, so it signs the input without hashing it again.
 */
public class NonHashedSignatureSpec implements AlgorithmParameterSpec {
	/**
	 * Name of the digest the input was made with; kept as given, with no check.
	 */
	private String digestAlgorithm;

	public NonHashedSignatureSpec(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}
}
