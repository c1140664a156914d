/*
 * Tests the provider's block and stream ciphers through com.lordara.cryptox.Cipher, built directly
 * around each CipherSpi. Most checks compare the output with SunJCE, Bouncy Castle's RC5 engine or
 * fixed known answers. Mode wrappers such as CBC and OFB are themselves CipherSpis around an inner
 * Cipher, so they are tested by nesting. Modes are passed as numbers: 1 encrypts and 2 decrypts,
 * as the comparisons with javax.crypto.Cipher show.
 */
package com.lordara.cryptox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.RC5ParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.cipher.Aria;
import com.lordara.provider.crypto.cipher.CBCWrapper;
import com.lordara.provider.crypto.cipher.DES;
import com.lordara.provider.crypto.cipher.DESede;
import com.lordara.provider.crypto.cipher.OFBISOWrapper;
import com.lordara.provider.crypto.cipher.OFBWrapper;
import com.lordara.provider.crypto.cipher.RC2;
import com.lordara.provider.crypto.cipher.RC2KeyGenerator;
import com.lordara.provider.crypto.cipher.RC4;
import com.lordara.provider.crypto.cipher.RC4KeyGenerator;
import com.lordara.provider.crypto.cipher.RC5;
import com.lordara.provider.crypto.cipher.Seed;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.spec.RC2ParameterSpec;

import org.bouncycastle.crypto.engines.RC532Engine;
import org.bouncycastle.crypto.params.RC5Parameters;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The provider's ciphers, driven through com.lordara.cryptox.Cipher as the provider lookup would
 * hand them out (the lookup itself needs the hidden algorithm table).
 */
public class ProviderCipherTest {
	@BeforeClass
	public static void providerAsTheAppInstallsIt() {
		com.lordara.provider.crypto.LordaraProvider.addAsProvider();
		com.lordara.provider.crypto.LordaraProvider.changeMode();
	}

	private static byte[] h(String s) {
		// The leading "01" keeps leading zero bytes that BigInteger would drop, and the next line
		// removes that guard byte again. For example, h("000a") parses 0x01000a, giving {0x01,
		// 0x00, 0x0a} and then {0x00, 0x0a}. The hex text must have an even number of digits.
		byte[] b = new BigInteger("01" + s, 16).toByteArray();
		return Arrays.copyOfRange(b, 1, b.length);
	}

	private static Cipher cipher(CipherSpi spi) {
		// The provider argument is null because the spi is handed over directly rather than found
		// by lookup.
		return new Cipher(spi, null, "test");
	}

	private static byte[] run(CipherSpi spi, int mode, byte[] key, String alg, byte[] in) throws Exception {
		Cipher c = cipher(spi);
		c.init(mode, new SecretKeySpec(key, alg));
		return c.doFinal(in);
	}

	private static byte[] jdk(String tf, int mode, byte[] key, String alg, byte[] in) throws Exception {
		// SunJCE is named explicitly so that the reference comes from the JDK, not from the
		// provider installed in setup.
		javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(tf, "SunJCE");
		c.init(mode, new javax.crypto.spec.SecretKeySpec(key, alg));
		return c.doFinal(in);
	}

	// SEED: RFC 4269 appendix B; ARIA-128: RFC 5794 appendix A.1
	@Test
	public void seedAndAriaKnownAnswers() throws Exception {
		// The third SEED check swaps roles: p1 becomes the key and sixteen zero bytes the
		// plaintext.
		byte[] k0 = new byte[16], p1 = h("000102030405060708090a0b0c0d0e0f");
		assertArrayEquals(h("5ebac6e0054e166819aff1cc6d346cdb"), run(new Seed(), 1, k0, "SEED", p1));
		assertArrayEquals(p1, run(new Seed(), 2, k0, "SEED", h("5ebac6e0054e166819aff1cc6d346cdb")));
		assertArrayEquals(h("c11f22f20140505084483597e4370f43"), run(new Seed(), 1, p1, "SEED", new byte[16]));

		byte[] pt = h("00112233445566778899aabbccddeeff");
		assertArrayEquals(h("d718fbd6ab644c739da95f3be6451778"), run(new Aria(), 1, p1, "ARIA", pt));
		assertArrayEquals(pt, run(new Aria(), 2, p1, "ARIA", h("d718fbd6ab644c739da95f3be6451778")));
	}

	@Test
	public void desDesedeRc2Rc4Rc5MatchReference() throws Exception {
		// 24 bytes make three 8-byte blocks, so the ECB runs need no padding.
		byte[] data = "0123456789abcdef01234567".getBytes();
		byte[] k8 = h("133457799bbcdff1"), k16 = h("0123456789abcdeffedcba9876543210");
		byte[] k24 = h("0123456789abcdeffedcba987654321089abcdef01234567");
		assertArrayEquals(jdk("DES/ECB/NoPadding", 1, k8, "DES", data), run(new DES(), 1, k8, "DES", data));
		assertArrayEquals(data, run(new DES(), 2, k8, "DES", run(new DES(), 1, k8, "DES", data)));
		assertArrayEquals(jdk("DESede/ECB/NoPadding", 1, k24, "DESede", data),
				run(new DESede(), 1, k24, "DESede", data));
		// SunJCE calls RC4 ARCFOUR, and both sides get the same 16-byte key.
		assertArrayEquals(jdk("ARCFOUR", 1, k16, "ARCFOUR", data), run(new RC4(), 1, k16, "RC4", data));

		javax.crypto.Cipher rc2 = javax.crypto.Cipher.getInstance("RC2/ECB/NoPadding", "SunJCE");
		// Both ciphers get 128 effective key bits, so their key expansions agree.
		rc2.init(1, new javax.crypto.spec.SecretKeySpec(k16, "RC2"), new RC2ParameterSpec(128));
		Cipher ours = cipher(new RC2());
		ours.init(1, new SecretKeySpec(k16, "RC2"), new RC2ParameterSpec(128));
		assertArrayEquals(rc2.doFinal(data), ours.doFinal(data));

		RC532Engine ref = new RC532Engine();
		ref.init(true, new RC5Parameters(k16, 12));
		byte[] expected = new byte[data.length];
		// The reference engine works one 8-byte block at a time, at offsets 0, 8 and 16.
		for (int i = 0; i < data.length; i += 8)
			ref.processBlock(data, i, expected, i);
		Cipher rc5 = cipher(new RC5());
		// The spec must describe the same RC5 variant as the reference above: 12 rounds over
		// 32-bit words.
		rc5.init(1, new SecretKeySpec(k16, "RC5"), new RC5ParameterSpec(16, 12, 32));
		assertArrayEquals(expected, rc5.doFinal(data));
	}

	// a key generator takes the key size in bits
	@Test
	public void keyGeneratorsTakeTheSizeInBits() throws Exception {
		for (javax.crypto.KeyGeneratorSpi spi : new javax.crypto.KeyGeneratorSpi[] { new RC2KeyGenerator(), new RC4KeyGenerator() }) {
			// The empty subclass is needed because javax.crypto.KeyGenerator's constructor that
			// takes a spi is protected.
			javax.crypto.KeyGenerator kg = new javax.crypto.KeyGenerator(spi, null, "test") {
			};
			kg.init(128, new java.security.SecureRandom());
			// 128 bits must give 16 key bytes; a generator that read the size as bytes would
			// return 128.
			assertEquals(16, kg.generateKey().getEncoded().length);
		}
	}

	@Test
	public void cbcAndOfbWrappersMatchJdkModes() throws Exception {
		byte[] key = h("133457799bbcdff1"), iv = h("1234567890abcdef");
		byte[] data = "0123456789abcdef01234567".getBytes();
		javax.crypto.Cipher ref = javax.crypto.Cipher.getInstance("DES/CBC/NoPadding", "SunJCE");
		ref.init(1, new javax.crypto.spec.SecretKeySpec(key, "DES"), new javax.crypto.spec.IvParameterSpec(iv));
		byte[] expected = ref.doFinal(data);

		Cipher cbc = cipher(new CBCWrapper(cipher(new DES())));
		cbc.init(1, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));
		assertArrayEquals(expected, cbc.doFinal(data));
		Cipher cbcDec = cipher(new CBCWrapper(cipher(new DES())));
		cbcDec.init(2, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));
		assertArrayEquals(data, cbcDec.doFinal(expected));

		// 13 bytes is not a block multiple, which OFB accepts because it only XORs a key stream
		// into the data.
		byte[] odd = Arrays.copyOf(data, 13);
		ref = javax.crypto.Cipher.getInstance("DES/OFB/NoPadding", "SunJCE");
		ref.init(1, new javax.crypto.spec.SecretKeySpec(key, "DES"), new javax.crypto.spec.IvParameterSpec(iv));
		expected = ref.doFinal(odd);
		for (CipherSpi spi : new CipherSpi[] { new OFBWrapper(cipher(new DES())), new OFBISOWrapper(cipher(new DES())) }) {
			Cipher ofb = cipher(spi);
			ofb.init(1, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));
			// Splitting at 5 bytes checks that the key stream carries on across update and
			// doFinal. The assembly below assumes update returns all 5 bytes at once.
			byte[] part = ofb.update(odd, 0, 5);
			byte[] rest = ofb.doFinal(odd, 5, 8);
			byte[] all = Arrays.copyOf(part, 13);
			System.arraycopy(rest, 0, all, 5, 8);
			assertArrayEquals(expected, all);
			// doFinal restarts from the IV
			assertArrayEquals(expected, ofb.doFinal(odd));
		}
	}

	@Test
	public void cipherStreamsRoundTrip() throws Exception {
		byte[] key = h("133457799bbcdff1"), iv = h("1234567890abcdef");
		byte[] data = new byte[3000];
		new java.util.Random(1).nextBytes(data);
		Cipher enc = cipher(new OFBWrapper(cipher(new DES())));
		enc.init(1, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));
		java.io.ByteArrayOutputStream sink = new java.io.ByteArrayOutputStream();
		CipherOutputStream out = new CipherOutputStream(sink, enc);
		// The three writes use the offset, single-byte and whole-array forms of write in turn.
		out.write(data, 0, 1000);
		out.write(data[1000]);
		out.write(Arrays.copyOfRange(data, 1001, 3000));
		// close must finish the cipher, because the comparison below counts on every byte having
		// reached sink.
		out.close();
		javax.crypto.Cipher ref = javax.crypto.Cipher.getInstance("DES/OFB/NoPadding", "SunJCE");
		ref.init(1, new javax.crypto.spec.SecretKeySpec(key, "DES"), new javax.crypto.spec.IvParameterSpec(iv));
		assertArrayEquals(ref.doFinal(data), sink.toByteArray());

		Cipher dec = cipher(new OFBWrapper(cipher(new DES())));
		dec.init(2, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));
		CipherInputStream in = new CipherInputStream(new java.io.ByteArrayInputStream(sink.toByteArray()), dec);
		java.io.ByteArrayOutputStream back = new java.io.ByteArrayOutputStream();
		// 700 does not divide 3000, so the last read returns a partial buffer before -1.
		byte[] buf = new byte[700];
		for (int n; (n = in.read(buf)) != -1;)
			back.write(buf, 0, n);
		in.close();
		assertArrayEquals(data, back.toByteArray());
	}

	@Test
	public void faults() throws Exception {
		try {
			// A SEED key must be 16 bytes, so an 8-byte key is refused at init.
			run(new Seed(), 1, new byte[8], "SEED", new byte[16]);
			fail("8-byte SEED key");
		} catch (InvalidKeyException expected) {
		}
		try {
			run(new DES(), 1, new byte[5], "DES", new byte[8]);
			fail("5-byte DES key");
		} catch (InvalidKeyException expected) {
		}
		try {
			cipher(new DES()).doFinal(new byte[8]);
			fail("doFinal before init");
		} catch (IllegalStateException expected) {
		}
		// a CBC decryption with another IV changes the first block only
		Cipher cbc = cipher(new CBCWrapper(cipher(new DES())));
		byte[] key = h("133457799bbcdff1"), data = "0123456789abcdef".getBytes();
		cbc.init(1, new SecretKeySpec(key, "DES"), new IvParameterSpec(new byte[8]));
		try {
			// This CBC cipher has no padding, so 13 bytes are refused. The test keeps using the
			// same cipher afterwards, so that failure must leave it usable.
			cbc.doFinal(Arrays.copyOf(data, 13));
			fail("13 bytes without padding");
		} catch (IllegalBlockSizeException expected) {
		}
		byte[] ct = cbc.doFinal(data);
		Cipher dec = cipher(new CBCWrapper(cipher(new DES())));
		// This IV differs from the encryption IV only in the low bit of its first byte. CBC
		// decryption XORs the IV into the first block alone, so plaintext byte '0' (0x30) comes
		// out as 0x31, and the second block is unchanged.
		dec.init(2, new SecretKeySpec(key, "DES"), new IvParameterSpec(h("0100000000000000")));
		byte[] pt = dec.doFinal(ct);
		assertArrayEquals(Arrays.copyOfRange(data, 8, 16), Arrays.copyOfRange(pt, 8, 16));
		assertArrayEquals(new byte[] { (byte) (data[0] ^ 1) }, Arrays.copyOf(pt, 1));
	}
}
