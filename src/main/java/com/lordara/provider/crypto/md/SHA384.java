package com.lordara.provider.crypto.md;

import com.lordara.cryptox.MessageDigest;

import java.security.NoSuchAlgorithmException;

/**
 * SHA-384, computed by the platform's implementation.
 */
public class SHA384 extends MessageDigest implements Cloneable {

	private java.security.MessageDigest md;

	public SHA384() {
		super("SHA-384");
		try {
			md = java.security.MessageDigest.getInstance("SHA-384");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public Object clone() throws CloneNotSupportedException {
		SHA384 copy = (SHA384) super.clone();
		copy.md = (java.security.MessageDigest) md.clone();
		return copy;
	}

	protected byte[] _engineDigest() {
		return md.digest();
	}

	protected int _engineGetDigestLength() {
		return 48;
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
