package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;

/**
 * This class is OFB mode (ISO/IEC 10116, full-block feedback) wrapper of
 * Block cipher; with full-block feedback it computes what OFBWrapper does.
 */
public class OFBISOWrapper extends OFBWrapper {
	/**
	 * Key, IV and feedback handling are all inherited; nothing is overridden.
	 */
	public OFBISOWrapper(Cipher c) {
		super(c);
	}
}
