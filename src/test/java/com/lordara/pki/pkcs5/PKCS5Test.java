package com.lordara.pki.pkcs5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.AlgorithmID;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class PKCS5Test {

	private static byte[] hex(String s) {
		// The "10" prefix keeps leading zero octets and stops BigInteger adding a sign octet; the
		// extra first octet is then dropped. For example, "00ff" becomes 0x1000ff, with bytes 10
		// 00 ff, and the result is 00 ff.
		byte[] b = new BigInteger("10" + s.replace(" ", ""), 16).toByteArray();
		byte[] r = new byte[b.length - 1];
		System.arraycopy(b, 1, r, 0, r.length);
		return r;
	}

	/**
	 * The JDK's HmacSHA1, keyed from a copy of the key bytes: the JDK's HMAC wipes the array that
	 * getEncoded() returns, and the HMACKey that PBKDF2 builds returns its own array.
	 */
	static Mac hmacSHA1() throws Exception {
		final Mac jdk = Mac.getInstance("HmacSHA1");
		MacSpi spi = new MacSpi() {
			protected int engineGetMacLength() { return jdk.getMacLength(); }
			protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException {
				// Mac.init is given a SecretKeySpec built from getEncoded(), not the caller's key
				// itself.
				jdk.init(new SecretKeySpec(key.getEncoded(), "HmacSHA1"));
			}
			protected void engineUpdate(byte b) { jdk.update(b); }
			protected void engineUpdate(byte[] b, int off, int len) { jdk.update(b, off, len); }
			protected byte[] engineDoFinal() { return jdk.doFinal(); }
			protected void engineReset() { jdk.reset(); }
		};
		// Mac's constructor is protected, so an anonymous subclass is needed to wrap the SPI.
		return new Mac(spi, jdk.getProvider(), "HmacSHA1") {};
	}

	private static byte[] pbkdf2(String pw, String salt, int c, int dkLen) throws Exception {
		return new PBKDF2(new PBEKey(pw.getBytes("UTF-8")),
				new PBEParameterSpec(salt.getBytes("UTF-8"), c), hmacSHA1(), dkLen).process();
	}

	private static byte[] resource(String name) throws Exception {
		try (InputStream in = PKCS5Test.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	/** RFC 6070 test vectors, the last one with a partial final block. */
	@Test
	public void pbkdf2MatchesRfc6070() throws Exception {
		assertArrayEquals(hex("0c0420aeb2698345cf5eac70bf2d83c965ad8ee6"), pbkdf2("password", "salt", 1, 20));
		assertArrayEquals(hex("4b26e5f19ecd8cad1b1bff6b7839d8b12183b633"), pbkdf2("password", "salt", 4096, 20));
		// 25 bytes take one full 20-byte SHA-1 block and the first 5 bytes of a second.
		assertArrayEquals(hex("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038"),
				pbkdf2("passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", 4096, 25));
	}

	/** PBKDF1 with MD5 gives the DES key and IV of the JDK's PBEWithMD5AndDES (PKCS#5 PBES1). */
	@Test
	public void pbkdf1MatchesJdkPbes1() throws Exception {
		byte[] salt = hex("0102030405060708");
		// The 16 bytes from MD5 split as PBES1 splits them: the first 8 are the DES key, the last
		// 8 the IV.
		byte[] dk = new PBKDF1(new PBEKey("secret".getBytes()), new PBEParameterSpec(salt, 1000),
				MessageDigest.getInstance("MD5"), 16).process();
		Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(dk, 0, 8, "DES"), new IvParameterSpec(dk, 8, 8));

		Cipher jdk = Cipher.getInstance("PBEWithMD5AndDES");
		jdk.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec("secret".toCharArray())),
				new javax.crypto.spec.PBEParameterSpec(salt, 1000));
		// Equal ciphertexts show that the key and IV split matches the JDK's.
		assertArrayEquals(jdk.doFinal("hello".getBytes()), des.doFinal("hello".getBytes()));
	}

	/**
	 * A key that "openssl pkcs8 -topk8 -v2 aes-128-cbc" encrypted: PBES2Data reads its parameters,
	 * PBKDF2 derives the AES key, and the decrypted key is the one openssl started from.
	 */
	@Test
	public void opensslPbes2KeyDecrypts() throws Exception {
		DERDecoder dec = new DERDecoder(resource("k-enc.der"));
		int seq = dec.decodeSequence();
		AlgorithmID alg = new AlgorithmID();
		alg.decode(dec);
		byte[] encrypted = dec.decodeOctetString();
		dec.endOf(seq);

		PBES2Data params = new PBES2Data(alg.getParameter());
		assertEquals(2048, params.getIterationCount());
		// The AES IV is the OCTET STRING in the encryption scheme's parameters.
		byte[] iv = new DERDecoder(params.getEncryptionScheme().getParameter()).decodeOctetString();

		PBEKey password = (PBEKey) new PBEKeyFactory().engineGenerateSecretX(new PBEKeySpec("secret".toCharArray()));
		// 16 bytes make an AES-128 key.
		byte[] key = new PBKDF2(password, new PBEParameterSpec(params.getSalt(), params.getIterationCount()),
				hmacSHA1(), 16).process();
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		assertArrayEquals(resource("k.der"), aes.doFinal(encrypted));
	}

	/** The derivations refuse a non-positive count and a PBKDF1 key longer than the digest. */
	@Test
	public void derivationRejectsBadParameters() throws Exception {
		PBEKey pw = new PBEKey("secret".getBytes());
		try {
			// SHA-1 gives 20 bytes, so a length of 21 must be refused.
			new PBKDF1(pw, new PBEParameterSpec(new byte[8], 1), MessageDigest.getInstance("SHA-1"), 21);
			fail("dkLen above the digest length accepted");
		} catch (InvalidParameterException expected) {
		}
		try {
			// A count of 0 must be refused.
			new PBKDF2(pw, new PBEParameterSpec(new byte[8], 0), hmacSHA1(), 20);
			fail("iteration count 0 accepted");
		} catch (InvalidParameterException expected) {
		}
	}
}
