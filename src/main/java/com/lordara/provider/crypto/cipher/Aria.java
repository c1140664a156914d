package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.ARIAEngine;

/**
 * ARIA block cipher (ECB), computed by BouncyCastle's ARIAEngine.
 */
public class Aria extends EngineBlockCipher {
	/**
	 * The block size follows the engine: 16 bytes for ARIA.
	 */
	public Aria() {
		super(new ARIAEngine());
	}
}
