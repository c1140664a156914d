package com.lordara.provider.crypto.md;

/**
 * SHA-256, computed by the platform's implementation.
 */
public class SHA256 extends PlatformDigest {

	public SHA256() {
		// 32 bytes is the SHA-256 output length.
		super("SHA-256", 32);
	}
}
