/*
 * Adapts a platform java.security.MessageDigest, found by algorithm name, to the provider's
 * MessageDigest base, and every engine call passes straight through to it. The digest length is
 * the fixed value given to the constructor and is not asked of the platform object.
 */
package com.lordara.provider.crypto.md;

import com.lordara.cryptox.MessageDigest;

import java.security.NoSuchAlgorithmException;

/**
 * A digest computed by the platform's implementation of the named algorithm.
 */
abstract class PlatformDigest extends MessageDigest implements Cloneable {

	private java.security.MessageDigest md;
	private final int length;

	PlatformDigest(String algorithm, int length) {
		super(algorithm);
		this.length = length;
		try {
			// A missing platform algorithm becomes an unchecked IllegalStateException, so subclass
			// constructors declare no exceptions.
			md = java.security.MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public Object clone() throws CloneNotSupportedException {
		PlatformDigest copy = (PlatformDigest) super.clone();
		// The inner digest is cloned as well, so the copy and the original go on hashing
		// independently; a platform digest that cannot be cloned throws here.
		copy.md = (java.security.MessageDigest) md.clone();
		return copy;
	}

	protected byte[] _engineDigest() {
		return md.digest();
	}

	protected int _engineGetDigestLength() {
		return length;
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
