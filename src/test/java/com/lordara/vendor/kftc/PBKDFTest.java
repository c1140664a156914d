package com.lordara.vendor.kftc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.pki.pkcs5.PBEKey;
import com.lordara.pki.pkcs5.PBKDF1;

import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class PBKDFTest {

	private static final byte[] SALT = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * The 32 bytes for SEED key and IV: the first 16 bytes of T = SHA1^c(P || S), then the first 16
	 * bytes of SHA1 over the rest of T.
	 */
	@Test
	public void derivesKeyAndIvFromPbkdf1() throws Exception {
		byte[] dk = new PBKDF(new PBEKey("secret".getBytes()), new PBEParameterSpec(SALT, 5),
				MessageDigest.getInstance("SHA-1"), 32, 16).process();
		byte[] t = new PBKDF1(new PBEKey("secret".getBytes()), new PBEParameterSpec(SALT, 5),
				MessageDigest.getInstance("SHA-1")).process();
		// With SHA-1, T has 20 bytes, and the key part is T[0..16).
		assertArrayEquals(Arrays.copyOf(t, 16), Arrays.copyOf(dk, 16));
		// The 4 bytes T[16..20) are hashed to 20 bytes, and the first 16 of those become
		// dk[16..32).
		byte[] tail = MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(t, 16, 20));
		assertArrayEquals(Arrays.copyOf(tail, 16), Arrays.copyOfRange(dk, 16, 32));
	}

	/** At most twice the digest length can be derived. */
	@Test
	public void rejectsOverlongKey() throws Exception {
		try {
			// 41 is one more than twice SHA-1's 20 bytes. The constructor throws itself, before
			// process() is ever reached.
			new PBKDF(new PBEKey("secret".getBytes()), new PBEParameterSpec(SALT, 5),
					MessageDigest.getInstance("SHA-1"), 41, 16);
			fail("41 bytes accepted");
		} catch (InvalidParameterException expected) {
		}
	}
}
