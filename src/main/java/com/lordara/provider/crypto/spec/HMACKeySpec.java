/*
 * Keeps its own copy of an HMAC key of any length, with no size check, which zeroize() or
 * finalization overwrites with zeros.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.Zeroizable;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;
import java.util.Arrays;

public class HMACKeySpec implements Zeroizable, KeySpec {
	public byte[] hmacKey;

	public HMACKeySpec(byte[] hmacKey) throws InvalidKeyException {
		this.hmacKey = (byte[]) hmacKey.clone();
	}

	protected void finalize() throws Throwable {
		zeroize();
	}

	/**
	 * Returns the stored array itself, so a caller's changes to it alter this spec's key.
	 */
	public byte[] getKey() {
		return this.hmacKey;
	}

	public void zeroize() {
		Arrays.fill(this.hmacKey, (byte) 0);
	}
}
