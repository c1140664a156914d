/*
 * Bundles PBES2 settings: the salt and iteration spec for key derivation, the name of the
 * encryption algorithm, the derived key length dkLen and the cipher's own AlgorithmParameters.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.spec.PBEParameterSpec;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;

public class PBES2ParameterSpec implements AlgorithmParameterSpec {
	private PBEParameterSpec pbeParameterSpec;
	private String algorithm;
	private int dkLen;
	private AlgorithmParameters cipherParameters;

	public PBES2ParameterSpec(PBEParameterSpec pbeParameterSpec,
			String algorithm, int dkLen, AlgorithmParameters cipherParameters) {
		this.pbeParameterSpec = pbeParameterSpec;
		this.algorithm = algorithm;
		this.dkLen = dkLen;
		// All four values are kept by reference with no checks, so later changes to the passed
		// objects show through the getters.
		this.cipherParameters = cipherParameters;
	}

	public PBEParameterSpec getPBEParameterSpec() {
		return pbeParameterSpec;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public int getDkLen() {
		return dkLen;
	}

	public AlgorithmParameters getCipherParameters() {
		return cipherParameters;
	}
}
