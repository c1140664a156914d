package com.lordara.provider.crypto.md;

/**
 * SHA-384, computed by the platform's implementation.
 */
public class SHA384 extends PlatformDigest {

	public SHA384() {
		// 48 bytes is the SHA-384 output length.
		super("SHA-384", 48);
	}
}
