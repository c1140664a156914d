/*
 * Getters for four BigInteger values: A, Gx, Gy and the order.
 */
package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;

public interface ECDSAParams {
	BigInteger getA();

	BigInteger getGx();

	BigInteger getGy();

	BigInteger getOrder();
}
