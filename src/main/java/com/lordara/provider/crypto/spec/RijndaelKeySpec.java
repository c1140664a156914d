/*
 * Keeps a private copy of the key bytes passed in, returns that copy from getKey and overwrites it
 * with zeros when the object is finalized; the constants give key lengths of 16, 24 and 32 bytes.
 */
package com.lordara.provider.crypto.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

public class RijndaelKeySpec implements KeySpec {
	public static final int Rijndael_KEY_LEN_10 = 16;
	
	public static final int Rijndael_KEY_LEN_12 = 24;
	
	public static final int Rijndael_KEY_LEN_14 = 32;
	
	private byte[] key;
	
	public RijndaelKeySpec(byte[] key) throws InvalidKeyException {
		this.key = new byte[key.length];
		System.arraycopy(key, 0, this.key, 0, key.length);
	}
	
	protected void finalize() throws Throwable{
		for(int i = 0; i<key.length; i++) {
			key[i] = 0;
		}
	}
	
	public byte[] getKey() {
		return key;
	}
}
