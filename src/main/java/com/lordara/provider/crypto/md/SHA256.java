package com.lordara.provider.crypto.md;

import com.lordara.cryptox.MessageDigest;

import java.security.NoSuchAlgorithmException;

/**
 * SHA-256, computed by the platform's implementation.
 */
public class SHA256 extends MessageDigest implements Cloneable {

	private java.security.MessageDigest md;

	public SHA256() {
		super("SHA-256");
		try {
			md = java.security.MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public Object clone() throws CloneNotSupportedException {
		SHA256 copy = (SHA256) super.clone();
		copy.md = (java.security.MessageDigest) md.clone();
		return copy;
	}

	protected byte[] _engineDigest() {
		return md.digest();
	}

	protected int _engineGetDigestLength() {
		return 32;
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
