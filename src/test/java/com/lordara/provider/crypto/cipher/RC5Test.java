package com.lordara.provider.crypto.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.spec.RC5ParameterSpec;

import java.security.SecureRandom;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class RC5Test {
	/** Without parameters RC5 runs as RC5-32/12: Rivest's first test vector (zero key, zero block). */
	@Test
	public void encryptsWithDefaultParameters() throws Exception {
		RC5 rc5 = new RC5();
		rc5.engineInit(1, new SecretKeySpec(new byte[16], "RC5"), new SecureRandom());
		byte[] expected = { 0x21, (byte) 0xa5, (byte) 0xdb, (byte) 0xee, 0x15, 0x4b, (byte) 0x8f, 0x6d };
		assertArrayEquals(expected, rc5._engineDoFinal(new byte[8], 0, 8));

		// a block given in two parts: the first part is kept until the block is whole
		assertArrayEquals(new byte[0], rc5._engineUpdate(new byte[5], 0, 5));
		assertArrayEquals(expected, rc5._engineDoFinal(new byte[3], 0, 3));

		// without padding a last part that is no whole block is refused, and nothing stays buffered
		rc5._engineUpdate(new byte[5], 0, 5);
		try {
			rc5._engineDoFinal(new byte[2], 0, 2);
			fail("7 bytes");
		} catch (IllegalBlockSizeException e) {
		}
		assertArrayEquals(expected, rc5._engineDoFinal(new byte[8], 0, 8));

		// in CBC without padding the buffered part counts in the last output (zero IV: the same block)
		CBCWrapper cbc = new CBCWrapper(new com.lordara.cryptox.Cipher(new RC5(), null, "RC5") {});
		cbc._engineInit(1, new SecretKeySpec(new byte[16], "RC5"), new IvParameterSpec(new byte[8]), new SecureRandom());
		cbc._engineUpdate(new byte[5], 0, 5);
		assertArrayEquals(expected, cbc._engineDoFinal(new byte[3], 0, 3));
	}

	/** Parameters without an IV leave none to give back. */
	@Test
	public void parametersWithoutIv() throws Exception {
		RC5 rc5 = new RC5();
		rc5.engineInit(1, new SecretKeySpec(new byte[16], "RC5"), new RC5ParameterSpec(16, 12, 32), new SecureRandom());
		assertNull(rc5.engineGetIV());
	}
}
