/*
 * Models a PKCS#12 PFX: a version, an authenticated safe carried as data-typed ContentInfo around
 * a DER SEQUENCE of SafeContents, and MAC data. Encoding gathers the added SafeContents into that
 * sequence, wraps it as data content and writes it with the MAC data; decoding reverses this and
 * appends to the SafeContents list. The encoded sequence bytes in content are shared state: mac
 * builds them and an HMAC over them, encode reuses them once set, and verify recomputes the HMAC
 * over them. So mac belongs after the last addSafeContents and before encode, and verify needs
 * content set by decode or mac.
 */
package com.lordara.pki.pkcs12;

import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.android.sfilter.plugin.sign.pkcs7.ContentInfo;
import com.lordara.android.sfilter.plugin.sign.pkcs7.Data;
import com.lordara.android.sfilter.plugin.sign.pkcs7.PKCS7Factory;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.pkcs5.PBEKey;
import com.lordara.provider.crypto.mac.HMACKey;
import com.lordara.provider.crypto.spec.PBEKeySpec16;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.PBEParameterSpec;

public class PFX implements ASN1Type {
	/**
	 * Default for new instances; decode overwrites it with the parsed value.
	 */
	private int version = 3;
	private ContentInfo authSafe;
	/**
	 * Once non-null, encode writes these bytes as they are, so SafeContents added later appear in
	 * the output only after mac re-encodes.
	 */
	private byte[] content;
	private MacData macData = null;
	/**
	 * Holds SafeContents in the order they were added or decoded; that order is the encoding
	 * order.
	 */
	private Vector safeContents = new Vector();

	public PFX() {
		authSafe = new ContentInfo();
		macData = new MacData();
	}

	public void addSafeContents(SafeContents safeContent) {
		safeContents.addElement(safeContent);
	}

	/**
	 * An empty list still yields a valid empty SEQUENCE; any failure is rethrown as
	 * PKCS12Exception carrying the original message.
	 */
	private byte[] encodeAuthenticatedSafe() throws PKCS12Exception {
		try {
			DEREncoder enc = new DEREncoder();

			int id = enc.encodeSequence();
			for (int i = 0; i < safeContents.size(); i++) {
				SafeContents safe = (SafeContents) safeContents.elementAt(i);
				safe.encode(enc);
			}
			enc.endOf(id);
			return enc.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			throw new PKCS12Exception(e.toString());
		}
	}

	/**
	 * Appends rather than replaces, so entries already in the list stay ahead of the decoded ones.
	 */
	private void decodeAuthenticatedSafe(byte[] bytes) throws PKCS12Exception {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			BERDecoder dec = new BERDecoder(bais);

			int id = dec.decodeSequence();
			while (!dec.endOf(id)) {
				SafeContents safe = new SafeContents();
				safe.decode(dec);
				safeContents.addElement(safe);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PKCS12Exception(e.toString());
		}
	}

	public Enumeration elements() {
		return safeContents.elements();
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int id = enc.encodeSequence(true);
		enc.encodeInteger(version);
		try {
			Data data = new Data();
			// A fresh ContentInfo on every call replaces any one kept from decode.
			authSafe = new ContentInfo(); // create content info
			authSafe.setContent(data);

			if (content == null) {
				content = encodeAuthenticatedSafe();
			}
			data.setContent(content);

			authSafe.encode(enc);
			if (macData != null) {
				macData.encode(enc);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ASN1Exception(e.toString());
		}
		enc.endOf(id);
	}

	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int id = dec.decodeSequence();
		version = dec.decodeIntegerAsInt();
		try {
			authSafe = new ContentInfo(); // create content info
			authSafe.decode(dec);
			// Only the plain data content type is accepted; other types fail here.
			if (!authSafe.getContentType().equals(PKCS7Factory.data)) {
				throw new RuntimeException(
						"PKCS12: sign data is not yet supported");
			}
			Data data = (Data) authSafe.getContent();
			content = data.getRawContent();
			decodeAuthenticatedSafe(content);

			// The MAC data is required: a sequence ending right after the authenticated safe is
			// rejected.
			if (dec.endOf(id)) {
				throw new ASN1Exception("PKCS12: mac data is missing");
			}
			macData.decode(dec);
			dec.endOf(id);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ASN1Exception(e.toString());
		}
	}

	/**
	 * Changes the values of the existing MacData, so calling this before mac makes mac use them.
	 */
	public void setMacParameter(String algorithm, int iteration, byte[] salt) {
		if (macData == null) {
			macData = new MacData();
		}
		macData.setAlgorithm(algorithm);
		macData.setIteration(iteration);
		macData.setSalt(salt);
	}

	public void mac(char[] password) throws PKCS12Exception {
		// Re-encodes the current list on each call, so the MAC always covers exactly the bytes
		// that encode will write.
		content = encodeAuthenticatedSafe();

		try {
			if (macData == null) {
				macData = new MacData();
				macData.setAlgorithm("SHA1");
				byte[] defaultSalt = new byte[8];
				new SecureRandom().nextBytes(defaultSalt);
				macData.setSalt(defaultSalt);
				macData.setIteration(2048);
			}

			byte[] salt = macData.getSalt();
			String algorithm = macData.getAlgorithm();
			int iteration = macData.getIteration();

			PBEKeySpec16 keySpec = new PBEKeySpec16(password);
			SecretKeyFactory secretKeyFactory = SecretKeyFactory
					.getInstance("PKCS5");
			PBEKey pbeKey = (PBEKey) secretKeyFactory.generateSecret(keySpec);
			PBEParameterSpec paramSpec = new PBEParameterSpec(salt, iteration);
			PBKDFForPKCS12 pbkdf = new PBKDFForPKCS12();
			// The same algorithm name selects the digest and, prefixed, the HMAC; the derived key
			// length equals the digest length, e.g. 20 bytes for SHA1.
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			// purpose id 3: MAC key material
			byte[] derivedKey = pbkdf.process(pbeKey, paramSpec, digest,
					digest.getDigestLength(), PBKDFForPKCS12.MAC_KEY_MATERIAL);

			HMACKey hmacKey = new HMACKey(derivedKey);
			Mac mac;

			try {
				// Asks for the mixed-case provider name first and falls back to the upper-case
				// spelling only on NoSuchProviderException.
				mac = Mac.getInstance("HMACwith" + algorithm, "Lordara");
			} catch (NoSuchProviderException e) {
				mac = Mac.getInstance("HMACwith" + algorithm, "LORDARA");
			}

			mac.init(hmacKey);
			byte[] macedContent = mac.doFinal(content);

			// Stored in macData so the next encode writes it.
			macData.setDigest(macedContent);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PKCS12Exception(e.toString());
		}
	}

	/**
	 * Repeats mac's derivation with the stored salt, iteration count and algorithm; a mismatch
	 * returns false, while lookup or key errors throw PKCS12Exception.
	 */
	public boolean verify(char[] password) throws PKCS12Exception {

		try {
			String algorithm = macData.getAlgorithm();
			byte[] salt = macData.getSalt();
			int iteration = macData.getIteration();
			byte[] macedContent = macData.getDigest();

			PBEKeySpec16 keySpec = new PBEKeySpec16(password);
			SecretKeyFactory secretKeyFactory;
			try {
				secretKeyFactory = SecretKeyFactory.getInstance("PKCS5",
						"Lordara");
			} catch (NoSuchProviderException e) {
				secretKeyFactory = SecretKeyFactory
						.getInstance("PKCS5", "LORDARA");
			}
			PBEKey pbeKey = (PBEKey) secretKeyFactory.generateSecret(keySpec);

			PBEParameterSpec paramSpec = new PBEParameterSpec(salt, iteration);

			PBKDFForPKCS12 pbkdf = new PBKDFForPKCS12();
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			// purpose id 3: MAC key material
			byte[] derivedKey = pbkdf.process(pbeKey, paramSpec, digest,
					digest.getDigestLength(), PBKDFForPKCS12.MAC_KEY_MATERIAL);

			HMACKey hmacKey = new HMACKey(derivedKey);
			Mac mac;
			try {
				mac = Mac.getInstance("HMACwith" + algorithm, "Lordara");
			} catch (NoSuchProviderException e) {
				mac = Mac.getInstance("HMACwith" + algorithm, "LORDARA");
			}
			mac.init(hmacKey);

			byte[] computedMac = mac.doFinal(content);

			return byteArrayCompare(computedMac, macedContent);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PKCS12Exception(e.toString());
		}
	}

	/**
	 * True only for equal length and every byte equal: {1,2} against {1,3} stops at index 1 and
	 * returns false, and {1} against {1,0} fails on length alone.
	 */
	public static boolean byteArrayCompare(byte[] a, byte[] b) {
		if (a.length == b.length) {
			for (int i = 0; i < a.length; i++) {
				if (a[i] != b[i]) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}
}
