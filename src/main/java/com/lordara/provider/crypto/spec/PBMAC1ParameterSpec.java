/*
 * Bundles PBMAC1 settings: the PBE salt and iteration spec, the MAC algorithm name, the key length
 * to derive and the MAC's own AlgorithmParameters.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.spec.PBEParameterSpec;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;

public class PBMAC1ParameterSpec implements AlgorithmParameterSpec {
	private PBEParameterSpec pbeParameterSpec;
	private String algorithm;
	private int keyLength;
	private AlgorithmParameters macParameters;

	public PBMAC1ParameterSpec(PBEParameterSpec pbeParameterSpec,
			String algorithm, int keyLength, AlgorithmParameters macParameters) {
		this.pbeParameterSpec = pbeParameterSpec;
		this.algorithm = algorithm;
		this.keyLength = keyLength;
		// All four values are kept by reference with no checks, so later changes to the passed
		// objects show through the getters.
		this.macParameters = macParameters;
	}

	public PBEParameterSpec getPBEParameterSpec() {
		return pbeParameterSpec;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public int getKeyLength() {
		return keyLength;
	}

	public AlgorithmParameters getMacParameters() {
		return macParameters;
	}
}
