/*
 * Keeps a secret key under password-based encryption, together with an identifier and the
 * AlgorithmID used to encrypt it. encrypt and decrypt share one setup: the password becomes a key
 * through a SecretKeyFactory. Cipher parameters come from PBES2Data when the algorithm name
 * matches one lookupStrings entry, and from a plain parameter block otherwise. encode and decode
 * write and read a SEQUENCE of identifier, AlgorithmID and ciphertext. getSecretKey rebuilds a key
 * object from the decrypted bytes.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.pki.pkcs5.PBES2Data;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

public class SecretKeyEntry implements ASN1Type {
	/**
	 * Set by the static initializer before any instance exists. Indices 0 and 6 are error
	 * messages; the others are names used in algorithm lookups or comparisons.
	 */
	private static final String[] lookupStrings;

	byte[] secretKeyId;

	/**
	 * Selects the cipher, and in getSecretKey also names the rebuilt key.
	 */
	AlgorithmID algorithmId;

	/**
	 * Ciphertext; null until encrypt runs or a constructor or decode supplies it.
	 */
	byte[] encryptedKey;

	public SecretKeyEntry() {
	}

	/**
	 * encrypt reads the argument, not the field, so setting the fields afterwards does not change
	 * the ciphertext; if encrypt throws, no object is created.
	 */
	public SecretKeyEntry(SecretKey sec, byte[] secretKeyId,
			AlgorithmID algorithm, char[] password)
			throws EnhancedKeyStoreException {

		encrypt(sec, algorithm, password);

		this.secretKeyId = secretKeyId;

		algorithmId = algorithm;
	}

	/**
	 * Wraps ciphertext produced elsewhere; nothing is checked until decrypt runs.
	 */
	public SecretKeyEntry(byte[] encryptedKey, byte[] secretKeyId,
			AlgorithmID algorithmId) {

		this.encryptedKey = encryptedKey;

		this.secretKeyId = secretKeyId;

		this.algorithmId = algorithmId;
	}

	/**
	 * Allocates its own AlgorithmID, so an instance from the no-argument constructor is enough
	 * before calling this.
	 */
	public void decode(ASN1Decoder decoder) throws ASN1Exception {

		int tag = decoder.decodeSequence();

		secretKeyId = decoder.decodeOctetString();

		algorithmId = new AlgorithmID();
		algorithmId.decode(decoder);

		encryptedKey = decoder.decodeOctetString();

		decoder.endOf(tag);
	}

	public byte[] decrypt(char[] password) throws EnhancedKeyStoreException {

		int guard = TBMKeyStore.guard;

		try {

			// The password-derived key is the same in both branches; only the cipher parameters
			// differ.
			PBEKeySpec ks = new PBEKeySpec(password);

			String algName = algorithmId.getAlgName();

			Cipher cipher = Cipher.getInstance(algName);

			SecretKeyFactory factory = SecretKeyFactory
					.getInstance(lookupStrings[5]);

			SecretKey key = factory.generateSecret(ks);

			if (algName.equals(lookupStrings[4])) {

				PBES2Data data = null;

				try {

					// The AlgorithmID's parameter bytes are parsed as PBES2 data, giving salt,
					// iteration count, encryption scheme and key length.
					data = new PBES2Data(algorithmId.getParameter());

				} catch (ASN1Exception e) {

					throw new EnhancedKeyStoreException(e.toString());
				}

				PBEParameterSpec ps = new PBEParameterSpec(data.getSalt(), data
						.getIterationCount());

				AlgorithmID encId = data.getEncryptionScheme();

				String encAlgName = encId.getAlgName();

				AlgorithmParameters encParam = AlgorithmParameters
						.getInstance(encAlgName);

				encParam.init(encId.getParameter());

				int keyLen = data.getKeyLength();

				// an undefined key length is derived from the encryption scheme
				resolveKeyLength: if (keyLen == -1) {

					// Only two scheme names have a known default length, 8 for one and 24 for the
					// other; each match leaves the labeled block.
					if (encAlgName.equals(lookupStrings[2])) {

						keyLen = 8;

						if (guard == 0) {
							break resolveKeyLength;
						}
					}

					if (encAlgName.equals(lookupStrings[3])) {

						keyLen = 24;

						if (guard == 0) {
							break resolveKeyLength;
						}
					}

					// Reached when the scheme has no stored length and matches neither known name.
					throw new EnhancedKeyStoreException(lookupStrings[0]);
				}

				// The spec bundles salt, iteration count, scheme name, key length and scheme
				// parameters for the cipher.
				cipher.init(Cipher.DECRYPT_MODE, key,
						new PBES2ParameterSpec(ps,
								encAlgName, keyLen, encParam));

				if (guard == 0) {
					return cipher.doFinal(encryptedKey);
				}
			}

			// Non-PBES2 path: the parameter bytes are decoded through AlgorithmParameters for the
			// lookupStrings[1] name and converted into a PBEParameterSpec.
			byte[] paramBytes = algorithmId.getParameter();

			AlgorithmParameters param = AlgorithmParameters
					.getInstance(lookupStrings[1]);

			param.init(paramBytes);

			AlgorithmParameterSpec paramSpec = param
					.getParameterSpec((Class) PBEParameterSpec.class);

			cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

			return cipher.doFinal(encryptedKey);

		} catch (Exception e) {

			// Every failure, including a wrong password, becomes an EnhancedKeyStoreException with
			// only the original text; unlike encrypt, nothing is printed.
			throw new EnhancedKeyStoreException(e.toString());
		}
	}

	public void encode(ASN1Encoder encoder) throws ASN1Exception {

		int tag = encoder.encodeSequence();

		encoder.encodeOctetString(secretKeyId);

		algorithmId.encode(encoder);

		// The check runs after the identifier and algorithm have already been passed to the
		// encoder.
		if (encryptedKey == null) {

			throw new ASN1Exception(lookupStrings[6]);
		}

		encoder.encodeOctetString(encryptedKey);

		encoder.endOf(tag);
	}

	public void encrypt(SecretKey sec, AlgorithmID algorithm, char[] password)
			throws EnhancedKeyStoreException {

		int guard = TBMKeyStore.guard;

		try {

			// Mirrors decrypt step for step in ENCRYPT_MODE, with the key's encoded bytes as
			// plaintext; the result is stored in encryptedKey rather than returned.
			byte[] secretKey = sec.getEncoded();

			PBEKeySpec ks = new PBEKeySpec(password);

			String algName = algorithm.getAlgName();

			Cipher cipher = Cipher.getInstance(algName);

			SecretKeyFactory factory = SecretKeyFactory
					.getInstance(lookupStrings[5]);

			SecretKey key = factory.generateSecret(ks);

			if (algName.equals(lookupStrings[4])) {

				PBES2Data data = null;

				try {

					data = new PBES2Data(algorithm.getParameter());

				} catch (ASN1Exception e) {

					throw new EnhancedKeyStoreException(e.toString());
				}

				PBEParameterSpec ps = new PBEParameterSpec(data.getSalt(), data
						.getIterationCount());

				AlgorithmID encId = data.getEncryptionScheme();

				String encAlgName = encId.getAlgName();

				AlgorithmParameters encParam = AlgorithmParameters
						.getInstance(encAlgName);

				encParam.init(encId.getParameter());

				int keyLen = data.getKeyLength();

				// an undefined key length is derived from the encryption scheme
				resolveKeyLength: if (keyLen == -1) {

					if (encAlgName.equals(lookupStrings[2])) {

						keyLen = 8;

						if (guard == 0) {
							break resolveKeyLength;
						}
					}

					if (encAlgName.equals(lookupStrings[3])) {

						keyLen = 24;

						if (guard == 0) {
							break resolveKeyLength;
						}
					}

					throw new EnhancedKeyStoreException(lookupStrings[0]);
				}

				cipher.init(Cipher.ENCRYPT_MODE, key,
						new PBES2ParameterSpec(ps,
								encAlgName, keyLen, encParam));

				if (guard == 0) {

					encryptedKey = cipher.doFinal(secretKey);

					return;
				}
			}

			byte[] paramBytes = algorithm.getParameter();

			AlgorithmParameters param = AlgorithmParameters
					.getInstance(lookupStrings[1]);

			param.init(paramBytes);

			AlgorithmParameterSpec paramSpec = param
					.getParameterSpec((Class) PBEParameterSpec.class);

			cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

			encryptedKey = cipher.doFinal(secretKey);
		} catch (Exception e) {

			e.printStackTrace();

			throw new EnhancedKeyStoreException(e.toString());
		}
	}

	public SecretKey getSecretKey(char[] password)
			throws EnhancedKeyStoreException {

		try {

			// The decrypted bytes are wrapped under algorithmId's name and passed through a
			// factory of that same name, so the returned key carries the encryption algorithm's
			// name.
			byte[] keyValue = decrypt(password);

			SecretKeySpec keySpec = new SecretKeySpec(keyValue, algorithmId
					.getAlgName());

			SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithmId
					.getAlgName());

			return factory.generateSecret(keySpec);

		} catch (Exception e) {

			e.printStackTrace();

			throw new EnhancedKeyStoreException(e.toString());
		}
	}

	public byte[] getSecretKeyId() {

		return secretKeyId;
	}

	// XOR-decodes the lookup strings; every string is processed at least once
	static {
		String[] encoded = { "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		// Each character is XORed with one of five masks chosen by its position modulo 5, so
		// positions 0, 5 and 10 share a mask.
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int length = chars.length;
			int pos = 0;
			// Without this test the do-while would index a zero-length array and throw.
			if (length > 0)
			do {
				int mask;
				switch (pos % 5) {
				case 0:
					mask = 81;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 9;
					break;
				default:
					mask = 32;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ mask);
				pos++;
			} while (pos < length);
			// Interning makes equal decoded strings share one instance.
			decoded[index] = new String(chars).intern();
		}
		lookupStrings = decoded;
	}
}
