/*
 * Checks RSAPublicKeyImpl and EMSAPSSCodec against the SunRsaSign provider, using one 1024-bit key
 * pair made once for the class. The public key must encode to the JDK's X.509 bytes and decode
 * back to the same modulus and exponent. For PSS, the codec's encoding is raised to the private
 * exponent by hand and must verify under the JDK's RSASSA-PSS. A JDK signature, raised to the
 * public exponent, must decode with the codec and fail once the hash is changed.
 */
package com.lordara.provider.crypto.rsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class RSAPublicKeyAndPSSCodecTest {
	/**
	 * The same pair is shared by both tests because generating an RSA key is slow.
	 */
	private static KeyPair pair;

	@BeforeClass
	public static void keys() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		kpg.initialize(1024);
		pair = kpg.generateKeyPair();
	}

	@Test
	public void publicKeyConvertsToAndFromX509() throws Exception {
		RSAPublicKey jdk = (RSAPublicKey) pair.getPublic();
		RSAPublicKeyImpl ours = new RSAPublicKeyImpl(jdk.getModulus(), jdk.getPublicExponent());
		assertArrayEquals(jdk.getEncoded(), ours.getEncoded());
		RSAPublicKeyImpl decoded = new RSAPublicKeyImpl(jdk.getEncoded());
		assertEquals(jdk.getModulus(), decoded.getModulus());
		assertEquals(jdk.getPublicExponent(), decoded.getPublicExponent());
		// Parsing our encoding with the JDK KeyFactory must give a key equal to the JDK's own.
		assertEquals(jdk, KeyFactory.getInstance("RSA", "SunRsaSign").generatePublic(new X509EncodedKeySpec(ours.getEncoded())));
	}

	// EMSA-PSS (SHA-256, MGF1-SHA-256, 32-byte salt) against the JDK's RSASSA-PSS
	@Test
	public void pssEncodingInteroperatesWithJdk() throws Exception {
		RSAPrivateKey priv = (RSAPrivateKey) pair.getPrivate();
		RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
		int modBits = pub.getModulus().bitLength();
		byte[] msg = "PSS".getBytes();
		byte[] mHash = MessageDigest.getInstance("SHA-256").digest(msg);
		EMSAPSSCodec codec = new EMSAPSSCodec(MessageDigest.getInstance("SHA-256"));
		// These parameters must match the codec: SHA-256 for both hash and MGF1, 32 bytes of salt,
		// trailer field 1.
		PSSParameterSpec spec = new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1);

		// The encoded message is emBits = modBits - 1 long, and the salt passed in is 32 bytes, as
		// the spec states.
		byte[] em = codec.encode(mHash, modBits - 1, new byte[32]);
		BigInteger s = new BigInteger(1, em).modPow(priv.getPrivateExponent(), priv.getModulus());
		byte[] sig = new byte[128];
		byte[] sb = s.toByteArray();
		// The fixed 128 bytes assume the 1024-bit modulus. toByteArray may add a leading sign byte
		// or drop leading zeros: 129 bytes are copied from offset 1, while 126 bytes go to
		// position 2 behind two zero bytes.
		System.arraycopy(sb, Math.max(0, sb.length - 128), sig, 128 - Math.min(128, sb.length), Math.min(128, sb.length));
		Signature jdk = Signature.getInstance("RSASSA-PSS", "SunRsaSign");
		jdk.setParameter(spec);
		jdk.initVerify(pub);
		jdk.update(msg);
		assertTrue(jdk.verify(sig));

		jdk.initSign(priv);
		jdk.update(msg);
		// Raising the JDK's signature to the public exponent recovers the encoded message the
		// codec must accept.
		BigInteger m = new BigInteger(1, jdk.sign()).modPow(pub.getPublicExponent(), pub.getModulus());
		byte[] emJdk = new byte[128];
		byte[] mb = m.toByteArray();
		System.arraycopy(mb, Math.max(0, mb.length - 128), emJdk, 128 - Math.min(128, mb.length), Math.min(128, mb.length));
		assertTrue(codec.decode(mHash, emJdk, modBits - 1, 32));
		mHash[0] ^= 1;
		// Flipping one bit of mHash must make the same encoded message fail.
		assertFalse(codec.decode(mHash, emJdk, modBits - 1, 32));
	}
}
