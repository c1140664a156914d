/*
 * A PrivateKey that exposes the BigInteger D and its ECDSAParams.
 */
package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;
import java.security.PrivateKey;

public interface ECDSAPrivateKey extends PrivateKey {
	BigInteger getD();

	ECDSAParams getParams();
}
