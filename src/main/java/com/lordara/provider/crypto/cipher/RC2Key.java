/*
 * Secret key that keeps its own copy of the raw bytes, and getEncoded hands out a fresh copy.
 * Externalizable writes one length byte followed by the bytes.
 */
package com.lordara.provider.crypto.cipher;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.crypto.SecretKey;

public class RC2Key implements SecretKey, com.lordara.cryptox.SecretKey, Externalizable {
	private byte[]		keyBytes;

	private static final String[]	keyStrings;
	static {
		String[] temp = new String[2];
		String DATA;
		int index = 0;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		keyStrings = temp;
	}

	// Reverses the XOR masking applied to the embedded strings
	private static String decode( String data) {
		char[] chars = data.toCharArray();
		for ( int i = 0; i < chars.length; i++) {
			switch ( i % 5) {
				case 0:
					chars[i] ^= 80;
					break;
				case 1:
					chars[i] ^= 31;
					break;
				case 2:
					chars[i] ^= 7;
					break;
				case 3:
					chars[i] ^= 106;
					break;
				default:
					chars[i] ^= 13;
					break;
			}
		}
		return new String( chars).intern();
	}

	/**
	 * Externalizable needs this no-argument form. keyBytes stays null until readExternal fills it.
	 */
	public RC2Key() {
		super();
	}

	public RC2Key( byte[] key) {
		super();
		keyBytes = new byte[key.length];
		System.arraycopy( key, 0, keyBytes, 0, key.length);
	}

	@Override
	public String getAlgorithm() {
		return keyStrings[1];
	}

	@Override
	public byte[] getEncoded() {
		byte[] temp = new byte[keyBytes.length];
		System.arraycopy( keyBytes, 0, temp, 0, keyBytes.length);
		return temp;
	}

	@Override
	public String getFormat() {
		return keyStrings[0];
	}

	@Override
	public void readExternal( ObjectInput in) throws IOException {
		// read() yields 0 to 255, or -1 at end of stream, and then the array allocation throws
		// NegativeArraySizeException.
		int len = in.read();
		keyBytes = new byte[len];
		in.readFully( keyBytes, 0, len);
	}

	@Override
	public void writeExternal( ObjectOutput out) throws IOException {
		// Only the low eight bits of the length are written, so only keys of up to 255 bytes
		// round-trip.
		out.write( ( byte) keyBytes.length);
		out.write( keyBytes);
	}
}
