package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.DESedeEngine;

/**
 * DESede block cipher (ECB), computed by BouncyCastle's DESedeEngine.
 */
public class DESede extends EngineBlockCipher {
	/**
	 * The block size follows the engine: 8 bytes, as for DES.
	 */
	public DESede() {
		super(new DESedeEngine());
	}
}
