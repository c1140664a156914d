/*
 * Subclasses java.security.MessageDigest so that each engine call runs SelfTest.checkKSXRunnable
 * before reaching an underscore-prefixed hook. The digest, reset and update hooks are abstract,
 * while the buffer-filling digest and the length query fall back to the inherited implementations.
 */
package com.lordara.cryptox;

import java.security.DigestException;

public abstract class MessageDigest extends java.security.MessageDigest {
	/**
	 * The inherited version gets the digest by calling engineDigest(), which is this class's
	 * override, so this path runs the check twice before copying into buf.
	 */
	protected int _engineDigest(byte[] buf, int offset, int len)
			throws DigestException {
		return super.engineDigest(buf, offset, len);
	}

	protected abstract byte[] _engineDigest();

	protected int _engineGetDigestLength() {
		return super.engineGetDigestLength();
	}

	protected abstract void _engineReset();

	protected abstract void _engineUpdate(byte input);

	protected abstract void _engineUpdate(byte[] input, int offset, int len);

	protected MessageDigest(String algorithm) {
		super(algorithm);
	}

	protected int engineDigest(byte[] buf, int offset, int len)
			throws DigestException {
		SelfTest.checkKSXRunnable();

		return _engineDigest(buf, offset, len);
	}

	protected byte[] engineDigest() {
		SelfTest.checkKSXRunnable();

		return _engineDigest();
	}

	protected int engineGetDigestLength() {
		SelfTest.checkKSXRunnable();

		return _engineGetDigestLength();
	}

	protected void engineReset() {
		SelfTest.checkKSXRunnable();

		_engineReset();
	}

	protected void engineUpdate(byte input) {
		SelfTest.checkKSXRunnable();

		_engineUpdate(input);
	}

	protected void engineUpdate(byte[] input, int offset, int len) {
		SelfTest.checkKSXRunnable();

		_engineUpdate(input, offset, len);
	}
}
