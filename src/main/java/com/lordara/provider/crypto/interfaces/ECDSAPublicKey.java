/*
 * A PublicKey that exposes BigInteger values X and Y together with its ECDSAParams.
 */
package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;
import java.security.PublicKey;

public interface ECDSAPublicKey extends PublicKey {
	BigInteger getX();

	BigInteger getY();

	ECDSAParams getParams();
}
