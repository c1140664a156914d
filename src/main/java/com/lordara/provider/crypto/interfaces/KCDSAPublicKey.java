/*
 * A PublicKey that exposes Y and KCDSAParams, which KCDSA verification reads.
 */
package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;
import java.security.PublicKey;

public interface KCDSAPublicKey extends PublicKey {
	BigInteger getY();

	KCDSAParams getParams();
}
