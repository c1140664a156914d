package com.lordara.provider.crypto.md;

/**
 * SHA-1, computed by the platform's implementation.
 */
public class SHA1 extends PlatformDigest {

	public static boolean loopBreak = false;

	public SHA1() {
		// 20 bytes is the SHA-1 output length.
		super("SHA-1", 20);
	}
}
