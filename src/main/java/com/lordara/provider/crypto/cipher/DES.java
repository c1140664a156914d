package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * DES block cipher (ECB), computed by BouncyCastle's DESEngine.
 */
public class DES extends EngineBlockCipher {
	/**
	 * The block size follows the engine: 8 bytes for DES.
	 */
	public DES() {
		super(new DESEngine());
	}
}
