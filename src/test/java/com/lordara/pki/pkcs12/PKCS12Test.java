package com.lordara.pki.pkcs12;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Attribute;
import com.lordara.pki.pkcs5.PBEKey;
import com.lordara.pki.pkcs8.PrivateKeyInfo;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * plain.p12 was made by "openssl pkcs12 -export -keypbe NONE -certpbe NONE -macalg sha1 -iter 2048
 * -passout pass:secret" from the key ../pkcs5/k.der and the certificate c.der.
 */
public class PKCS12Test {

	private static byte[] resource(String name) throws Exception {
		// A name without a leading slash is resolved against this class's package.
		try (InputStream in = PKCS12Test.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	private byte[] authSafe;
	private byte[] macBytes;
	private MacData macData = new MacData();

	/** Splits the PFX into the authenticated safe (the data content) and its MacData. */
	private void readPfx() throws Exception {
		DERDecoder dec = new DERDecoder(resource("plain.p12"));
		int pfx = dec.decodeSequence();
		// The PFX version is 3.
		assertEquals(3, dec.decodeIntegerAsInt());
		int ci = dec.decodeSequence();
		dec.decodeObjectIdentifier();
		int exp = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
		// The MAC covers these octets, the content of the OCTET STRING, not the ContentInfo around
		// it.
		authSafe = dec.decodeOctetString();
		dec.endOf(exp);
		dec.endOf(ci);
		// The MacData is kept as raw bytes so the re-encoded MacData can be compared with them.
		macBytes = dec.decodeAnyAsByteArray();
		macData.decode(new DERDecoder(macBytes));
		dec.endOf(pfx);
	}

	/** The PKCS#12 MAC key (purpose 3) for a password given as a BMPString with two zero octets. */
	private static byte[] macOver(byte[] content, String password, MacData md) throws Exception {
		// Each character takes two octets with the high octet zero, followed by two zero octets:
		// "secret" gives 6 * 2 + 2 = 14 bytes. Only characters below 256 come out right.
		byte[] bmp = new byte[password.length() * 2 + 2];
		for (int i = 0; i < password.length(); i++)
			bmp[2 * i + 1] = (byte) password.charAt(i);
		// 20 bytes is the HmacSHA1 key length, matching SHA-1's output.
		byte[] key = new PBKDFForPKCS12().process(new PBEKey(bmp),
				new PBEParameterSpec(md.getSalt(), md.getIteration()),
				MessageDigest.getInstance(md.getAlgorithm()), 20, PBKDFForPKCS12.MAC_KEY_MATERIAL);
		// HmacSHA1 is fixed here; the test asserts that the MacData names SHA1.
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return mac.doFinal(content);
	}

	/**
	 * The KDF with the right password gives openssl's MAC, a wrong password does not; the MacData
	 * encodes back to openssl's bytes.
	 */
	@Test
	public void macKeyDerivationMatchesOpenssl() throws Exception {
		readPfx();
		assertEquals("SHA1", macData.getAlgorithm());
		assertEquals(2048, macData.getIteration());
		assertArrayEquals(macData.getDigest(), macOver(authSafe, "secret", macData));
		// A change in the case of one letter must give a different MAC.
		assertFalse(MessageDigest.isEqual(macData.getDigest(), macOver(authSafe, "secreT", macData)));

		DEREncoder enc = new DEREncoder();
		macData.encode(enc);
		assertArrayEquals(macBytes, enc.toByteArray());
	}

	/** The bags of the openssl file decode to its certificate and key, and re-encode unchanged. */
	@Test
	public void opensslBagsDecode() throws Exception {
		readPfx();
		List<byte[]> bags = new ArrayList<>();
		DERDecoder dec = new DERDecoder(authSafe);
		int seq = dec.decodeSequence();
		// With -keypbe NONE and -certpbe NONE, every ContentInfo holds plain data: an OCTET STRING
		// wrapping a SEQUENCE of SafeBags.
		while (!dec.endOf(seq)) {
			int ci = dec.decodeSequence();
			dec.decodeObjectIdentifier();
			int exp = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
			DERDecoder safe = new DERDecoder(dec.decodeOctetString());
			dec.endOf(exp);
			dec.endOf(ci);
			int s = safe.decodeSequence();
			while (!safe.endOf(s))
				bags.add(safe.decodeAnyAsByteArray());
		}
		// The certificate bag comes first, then the key bag.
		assertEquals(2, bags.size());

		SafeBag certBag = new SafeBag();
		certBag.decode(new DERDecoder(bags.get(0)));
		assertTrue(certBag.getBagValue() instanceof X509Certificate);
		assertArrayEquals(resource("c.der"), ((X509Certificate) certBag.getBagValue()).getEncoded());
		assertEquals("localKeyId", ((Attribute) certBag.getBagAttr().elements().nextElement()).getAttrName());

		SafeBag keyBag = new SafeBag();
		keyBag.decode(new DERDecoder(bags.get(1)));
		assertTrue(keyBag.getBagValue() instanceof PrivateKeyInfo);
		assertArrayEquals(resource("/com/lordara/pki/pkcs5/k.der"), ((PrivateKeyInfo) keyBag.getBagValue()).getEncoded());

		DEREncoder enc = new DEREncoder();
		// Rebuilt from its value and attributes alone, the bag must encode to openssl's bytes.
		new SafeBag(certBag.getBagValue(), certBag.getBagAttr()).encode(enc);
		assertArrayEquals(bags.get(0), enc.toByteArray());
	}
}
