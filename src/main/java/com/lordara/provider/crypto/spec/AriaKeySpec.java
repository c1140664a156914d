/*
 * Holds a copy of an ARIA key after checking that its length is 16, 24 or 32 bytes, and can
 * overwrite that copy with zeros on request or at finalization.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.Zeroizable;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;
import java.util.Arrays;

public class AriaKeySpec implements Zeroizable, KeySpec {
	public final static int ARIA128_KEY_LEN = 16;
	public final static int ARIA192_KEY_LEN = 24;
	public final static int ARIA256_KEY_LEN = 32;
	private final static String errorMessage;
	private byte[] key;

	static {
		// XOR-decode the constant with a five-value repeating key
		char[] cs = new String(
				"").toCharArray();
		int i = 0;
		while (cs.length > i) {
			cs[i] = (char) (cs[i]
					^ (i % 5 == 0 ? 82 : i % 5 == 1 ? 90
							: i % 5 == 2 ? 37 : i % 5 == 3 ? 15 : 30));
			i++;
		}
		errorMessage = new String(cs).intern();
	}

	/**
	 * A null array throws NullPointerException at the length check; a 20-byte key fails all three
	 * comparisons and raises InvalidKeyException with the decoded message.
	 */
	public AriaKeySpec(byte[] ariaKey) throws InvalidKeyException {
		if (ariaKey.length != ARIA128_KEY_LEN
				&& ariaKey.length != ARIA192_KEY_LEN
				&& ariaKey.length != ARIA256_KEY_LEN)
			throw new InvalidKeyException(errorMessage);
		// Copying means later changes to the caller's array, including zeroing it, do not reach
		// this spec's key.
		key = new byte[ariaKey.length];
		System.arraycopy(ariaKey, 0, key, 0, ariaKey.length);
	}

	protected void finalize() throws Throwable {
		zeroize();
	}

	/**
	 * Returns the stored array, not a copy, so a later zeroize() also clears any reference
	 * obtained here.
	 */
	public byte[] getKey() {
		return key;
	}

	public void zeroize() {
		Arrays.fill(key, (byte) 0);
	}
}
