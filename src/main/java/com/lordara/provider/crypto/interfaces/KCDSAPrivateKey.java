/*
 * A PrivateKey that exposes X, Y and KCDSAParams; KCDSA signing reads all three.
 */
package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;
import java.security.PrivateKey;

public interface KCDSAPrivateKey extends PrivateKey {
	BigInteger getX();

	BigInteger getY();

	KCDSAParams getParams();
}
