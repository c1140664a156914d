/*
 * Getters for three BigInteger values: P, Q and G.
 */
package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;

public interface KCDSAParams {
	BigInteger getP();

	BigInteger getQ();

	BigInteger getG();
}
