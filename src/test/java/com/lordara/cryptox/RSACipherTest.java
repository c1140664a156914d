package com.lordara.cryptox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.lordara.provider.crypto.cipher.RSA;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class RSACipherTest {
	private static KeyPair pair;

	@BeforeClass
	public static void keys() throws Exception {
		com.lordara.provider.crypto.LordaraProvider.addAsProvider();
		com.lordara.provider.crypto.LordaraProvider.changeMode();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		kpg.initialize(1024);
		pair = kpg.generateKeyPair();
	}

	private static Cipher rsa(int mode, java.security.Key key) throws Exception {
		Cipher c = new Cipher(new RSA(), null, "RSA");
		c.init(mode, key);
		return c;
	}

	// PKCS#1 v1.5 encryption (the RSA cipher's default padding) interoperates with the JDK both ways
	@Test
	public void pkcs1EncryptionInteroperatesWithJdk() throws Exception {
		byte[] msg = "session key 0123".getBytes();
		javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		jdk.init(javax.crypto.Cipher.DECRYPT_MODE, pair.getPrivate());
		assertArrayEquals(msg, jdk.doFinal(rsa(1, pair.getPublic()).doFinal(msg)));
		// a message given in two parts: the first waits in the buffer
		Cipher twoParts = rsa(1, pair.getPublic());
		twoParts.update("session ".getBytes());
		assertArrayEquals(msg, jdk.doFinal(twoParts.doFinal("key 0123".getBytes())));

		jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, pair.getPublic());
		assertArrayEquals(msg, rsa(2, pair.getPrivate()).doFinal(jdk.doFinal(msg)));
	}

	// a block with signature padding (type 1) is no encryption block (type 2)
	@Test
	public void wrongBlockTypeFailsPadding() throws Exception {
		int k = 128;
		byte[] block = new byte[k];
		Arrays.fill(block, (byte) 0xff);
		block[0] = 0;
		block[1] = 1;
		block[k - 4] = 0;
		System.arraycopy("abc".getBytes(), 0, block, k - 3, 3);
		javax.crypto.Cipher raw = javax.crypto.Cipher.getInstance("RSA/ECB/NoPadding", "SunJCE");
		raw.init(javax.crypto.Cipher.ENCRYPT_MODE, pair.getPublic());
		byte[] ct = raw.doFinal(block);
		try {
			rsa(2, pair.getPrivate()).doFinal(ct);
			fail();
		} catch (BadPaddingException expected) {
		}
		// the same block through update: the failure is not an empty result
		try {
			rsa(2, pair.getPrivate()).update(ct);
			fail();
		} catch (java.security.ProviderException expected) {
		}
	}
}
