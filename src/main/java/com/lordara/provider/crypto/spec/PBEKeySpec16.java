package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.spec.PBEKeySpec;

/**
 * A password for the PKCS#12 key derivation, taken as 16-bit characters.
 */
public class PBEKeySpec16 extends PBEKeySpec {
	/**
	 * The password goes to the base spec unchanged; only this subclass type sets it apart.
	 */
	public PBEKeySpec16(char[] password) {
		super(password);
	}
}
