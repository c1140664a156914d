package com.lordara.provider.crypto.md;

/**
 * SHA-512, computed by the platform's implementation.
 */
public class SHA512 extends PlatformDigest {

	public SHA512() {
		// 64 bytes is the SHA-512 output length.
		super("SHA-512", 64);
	}
}
