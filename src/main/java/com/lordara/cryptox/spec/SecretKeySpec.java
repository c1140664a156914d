/*
 * Subclass of javax.crypto.spec.SecretKeySpec that also implements this package's SecretKey, so
 * factories can return it as that type.
 */
package com.lordara.cryptox.spec;

import com.lordara.cryptox.SecretKey;

public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec implements
		SecretKey {
	public SecretKeySpec(byte[] key, String algorithm) {
		super(key, algorithm);
	}

	public SecretKeySpec(byte[] key, int offset, int len, String algorithm) {
		super(key, offset, len, algorithm);
	}
}
