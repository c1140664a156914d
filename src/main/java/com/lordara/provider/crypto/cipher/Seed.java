package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.SEEDEngine;

/**
 * SEED block cipher (ECB), computed by BouncyCastle's SEEDEngine.
 */
public class Seed extends EngineBlockCipher {
	/**
	 * Each instance owns its own SEEDEngine, so ciphers share no engine state.
	 */
	public Seed() {
		super(new SEEDEngine());
	}
}
