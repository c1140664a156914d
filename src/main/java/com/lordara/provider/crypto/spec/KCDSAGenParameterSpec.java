/*
 * Holds two ints, psize and qsize, fixed at construction and returned unchanged, as a parameter
 * spec.
 */
package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

public class KCDSAGenParameterSpec implements AlgorithmParameterSpec {
	private int psize;
	private int qsize;

	public KCDSAGenParameterSpec(int psize, int qsize) {
		this.psize = psize;
		this.qsize = qsize;
	}

	public int getPsize() {
		return psize;
	}

	public int getQsize() {
		return qsize;
	}
}
