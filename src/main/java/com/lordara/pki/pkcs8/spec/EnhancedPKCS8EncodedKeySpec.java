/*
 * Parses a PKCS#8 private key encoding only far enough to read its algorithm identifier, while the
 * parent spec keeps the raw bytes. The constructor stores the decoded identifier and its two
 * string forms. The getters return these values, and the getKeyFactory methods use the name to
 * look up a KeyFactory, by default from the provider named by LordaraProvider.NAME.
 */
package com.lordara.pki.pkcs8.spec;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.PKCS8EncodedKeySpec;

public class EnhancedPKCS8EncodedKeySpec extends PKCS8EncodedKeySpec {
	private AlgorithmID aid = new AlgorithmID();
	private String algId;
	private String algName;

	public EnhancedPKCS8EncodedKeySpec(byte[] encodedKey)
			throws InvalidKeyException {
		super(encodedKey);
		// Walks the PrivateKeyInfo SEQUENCE: it skips the element before the algorithm identifier,
		// decodes the identifier into aid, skips the element after it, then closes the sequence by
		// its id.
		try {
			DERDecoder dec = new DERDecoder(encodedKey);
			int id = dec.decodeSequence();
			dec.skipNextTag();
			aid.decode(dec);
			dec.skipNextTag();
			dec.endOf(id);
		} catch (ASN1Exception ex) {
			ex.printStackTrace();
			// Any decoding failure ends construction with InvalidKeyException.
			throw new InvalidKeyException("Invalid PKCS#8 Key");
		}
		algId = aid.getAlg();
		algName = aid.getAlgName();
	}

	public String getKeyAlg() {
		return algId;
	}

	public String getKeyAlgName() {
		return algName;
	}

	public AlgorithmID getAlgorithmID() {
		// Returns a clone so callers cannot change the identifier held by this spec.
		return (AlgorithmID) aid.clone();

	}

	public KeyFactory getKeyFactory() throws NoSuchAlgorithmException,
			NoSuchProviderException {
		// A null name means no algorithm name was found for the identifier, so this reports that
		// before any provider is asked.
		if (algName == null)
			throw new NoSuchAlgorithmException("Can't Identify Key Algorithm");
		return KeyFactory.getInstance(algName, LordaraProvider.NAME);
	}

	public KeyFactory getKeyFactory(String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		if (algName == null)
			throw new NoSuchAlgorithmException("Can't Identify Key Algorithm");
		return KeyFactory.getInstance(algName, provider);
	}

}
