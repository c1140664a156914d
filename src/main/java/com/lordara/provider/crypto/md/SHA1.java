package com.lordara.provider.crypto.md;

import com.lordara.cryptox.MessageDigest;

import java.security.NoSuchAlgorithmException;

/**
 * SHA-1, computed by the platform's implementation.
 */
public class SHA1 extends MessageDigest implements Cloneable {

	public static boolean loopBreak = false;

	private java.security.MessageDigest md;

	public SHA1() {
		super("SHA-1");
		try {
			md = java.security.MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public Object clone() throws CloneNotSupportedException {
		SHA1 copy = (SHA1) super.clone();
		copy.md = (java.security.MessageDigest) md.clone();
		return copy;
	}

	protected byte[] _engineDigest() {
		return md.digest();
	}

	protected int _engineGetDigestLength() {
		return 20;
	}

	protected void _engineReset() {
		md.reset();
	}

	protected void _engineUpdate(byte input) {
		md.update(input);
	}

	protected void _engineUpdate(byte[] input, int offset, int len) {
		md.update(input, offset, len);
	}
}
