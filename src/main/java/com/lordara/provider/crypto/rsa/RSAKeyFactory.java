/*
 * Converts RSA key specifications to RSA key objects and back again, for a key-factory service.
 * Private keys come from CRT, plain or PKCS#8 specs, and public keys come from modulus/exponent or
 * X.509 encoded specs. _engineGetKeySpec goes the other way, choosing the spec type by loading
 * class names from the shared strings table. _engineTranslateKey chains the two to rebuild foreign
 * RSA keys as this package's implementation types. Lower-level InvalidKeyException, ASN1Exception
 * and ClassNotFoundException failures are rethrown as the method's declared exception with a
 * prefixed message.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.KeyFactorySpi;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RSAKeyFactory extends KeyFactorySpi {
	/**
	 * Message texts and class names, read by index in every method below; filled once by the
	 * static initializer and shared by all instances.
	 */
	private final static String []strings;
	
	@Override
	protected PrivateKey _engineGeneratePrivate(KeySpec keySpec)
		throws InvalidKeySpecException {
		PrivateKey key;
		try {
			// The CRT spec must be tested first because RSAPrivateCrtKeySpec extends
			// RSAPrivateKeySpec; with the order reversed, a CRT spec would lose its CRT values.
			if (keySpec instanceof RSAPrivateCrtKeySpec) {
				RSAPrivateCrtKeySpec privateKeySpecInfo = (RSAPrivateCrtKeySpec) keySpec;

				key = new com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl(privateKeySpecInfo.getModulus(),
								     privateKeySpecInfo.getPublicExponent(),
								     privateKeySpecInfo.getPrivateExponent(),
								     privateKeySpecInfo.getPrimeP(),
								     privateKeySpecInfo.getPrimeQ(),
								     privateKeySpecInfo.getPrimeExponentP(),
								     privateKeySpecInfo.getPrimeExponentQ(),
								     privateKeySpecInfo.getCrtCoefficient());
			} else if (keySpec instanceof RSAPrivateKeySpec) {
				RSAPrivateKeySpec prirvateKeySpecInfo = (RSAPrivateKeySpec) keySpec;
				key = new com.lordara.provider.crypto.rsa.RSAPrivateKeyImpl(prirvateKeySpecInfo.getModulus(),
							  prirvateKeySpecInfo.getPrivateExponent());
			} else if (keySpec instanceof PKCS8EncodedKeySpec) {
				PKCS8EncodedKeySpec pkcs8EncodedKeySpec = (PKCS8EncodedKeySpec) keySpec;
				// The PKCS#8 bytes are parsed as a full CRT key first; if that constructor rejects
				// them, the same bytes are retried as a modulus/private-exponent key, and a second
				// failure reaches the outer catch.
				try {
					key = new com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl(pkcs8EncodedKeySpec.getEncoded());
				} catch (InvalidKeyException e) {
					key = new com.lordara.provider.crypto.rsa.RSAPrivateKeyImpl(pkcs8EncodedKeySpec.getEncoded());
				}
			} else {
				throw new InvalidKeyException(strings[2]);	}
		} catch (InvalidKeyException e) {
			// Every InvalidKeyException here, including the unsupported-type one, becomes an
			// InvalidKeySpecException whose text is the index-3 prefix followed by the original
			// message.
			throw new InvalidKeySpecException(strings[3] + e.getMessage());
		}
		return key;
	}

	@Override
	protected PublicKey _engineGeneratePublic(KeySpec keySpec)
		throws InvalidKeySpecException {
		PublicKey key;
		try {
			if (keySpec instanceof RSAPublicKeySpec) {
				RSAPublicKeySpec publicKeySpecInfo =
					(RSAPublicKeySpec) keySpec;
				key = new RSAPublicKeyImpl(publicKeySpecInfo.getModulus(),
							   publicKeySpecInfo.getPublicExponent());
			} else if (keySpec instanceof X509EncodedKeySpec) {
				// The encoding is parsed once only to read its algorithm identifier, and parsed
				// again into a key only when that identifier equals entry 10; a mismatch throws
				// InvalidKeySpecException directly, which neither catch intercepts.
				if (new PublicKeyInfo(((X509EncodedKeySpec) keySpec).getEncoded()).getAlg().equals(strings[10]))
					key = new RSAPublicKeyImpl(((X509EncodedKeySpec) keySpec).getEncoded());
				else throw new InvalidKeySpecException(strings[9]);
			} else throw new InvalidKeyException(strings[2]);
		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException(strings[3] + e.getMessage());
		} catch (ASN1Exception e) {
			// A parse failure of the X.509 bytes maps to the fixed message at index 8; the
			// parser's own text is not carried over.
			throw new InvalidKeySpecException(strings[8]);
		}
		return key;
	}

	@Override
	protected KeySpec _engineGetKeySpec(Key key, Class keySpecClass)
		throws InvalidKeySpecException {
		KeySpec keySpec;
		try {
			if (key instanceof RSAPublicKey) {
				Class pkClass1 = Class.forName(strings[6]);
				Class pkClass2 = Class.forName(strings[4]);
				// isAssignableFrom succeeds when the requested class is the named class or a
				// subtype of it, so subclasses of the supported specs are answered with the base
				// spec type.
				if (pkClass1.isAssignableFrom(keySpecClass)) {
					RSAPublicKey pk = (RSAPublicKey) key;
					keySpec =
						new RSAPublicKeySpec(pk.getModulus(),
								     pk.getPublicExponent());
				} else if (pkClass2.isAssignableFrom(keySpecClass)) {
					keySpec =
						new X509EncodedKeySpec(key.getEncoded());
				} else throw new InvalidKeySpecException(strings[2]);
			} else if (key instanceof RSAPrivateCrtKey) {
				RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) key;
				Class pkClass1 = Class.forName(strings[7]);
				if (pkClass1.isAssignableFrom(keySpecClass)) {
					keySpec =
						new RSAPrivateCrtKeySpec(privateKey.getModulus(),
									 privateKey.getPublicExponent(),
									 privateKey.getPrivateExponent(),
									 privateKey.getPrimeP(),
									 privateKey.getPrimeQ(),
									 privateKey.getPrimeExponentP(),
									 privateKey.getPrimeExponentQ(),
									 privateKey.getCrtCoefficient());
				} else throw new InvalidKeySpecException(strings[2]);
			} else if (key instanceof RSAPrivateKey) {
				RSAPrivateKey privateKey = (RSAPrivateKey) key;
				Class pkClass1 = Class.forName(strings[6]);
				Class pkClass2 = Class.forName(strings[4]);
				if (pkClass1.isAssignableFrom(keySpecClass)) {
					keySpec =
						new RSAPrivateKeySpec(privateKey.getModulus(),
								      privateKey.getPrivateExponent());
				} else if (pkClass2.isAssignableFrom(keySpecClass)) {
					keySpec =
						new X509EncodedKeySpec(key.getEncoded());
				} else throw new InvalidKeySpecException(strings[2]);
			} else {
				throw new InvalidKeySpecException(strings[2]);
			}
		} catch (ClassNotFoundException e) {
			// A class name that cannot be loaded becomes an InvalidKeySpecException with the
			// index-5 prefix.
			throw new InvalidKeySpecException(strings[5] + e.getMessage());
		}
		return keySpec;
	}

	@Override
	protected Key _engineTranslateKey(Key key)
		throws InvalidKeyException {
		Key Key_;
		try {
			// Keys already of this package's implementation types are returned unchanged; any
			// other key is exported to its spec through _engineGetKeySpec and rebuilt by the
			// matching generate method, and the cast relies on the spec returned for the requested
			// class.
			if (key instanceof RSAPublicKey) {
				Key_ = (key instanceof RSAPublicKeyImpl) ? key :
					 (Key) _engineGeneratePublic((RSAPublicKeySpec)_engineGetKeySpec(key, RSAPublicKeySpec.class));
			} else if (key instanceof RSAPrivateCrtKey) {
				Key_ = (key instanceof RSAPrivateCrtKeyImpl) ? key :
					 (Key) _engineGeneratePrivate((RSAPrivateCrtKeySpec)_engineGetKeySpec(key, RSAPrivateCrtKeySpec.class));
			} else if (key instanceof RSAPrivateKey) {
				Key_ = (key instanceof RSAPrivateKeyImpl) ? key :
					 (Key) _engineGeneratePrivate((RSAPrivateKeySpec)_engineGetKeySpec(key, RSAPrivateKeySpec.class));
			} else {
				throw new InvalidKeyException(strings[1]);	}
		} catch (InvalidKeySpecException e) {
			// Spec failures from either half of the round trip are rethrown as InvalidKeyException
			// with the index-0 prefix.
			throw new InvalidKeyException(strings[0] + e.getMessage());
		}
		return Key_;
	}

	/* Decodes the obfuscated message strings */
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		// Each entry is XORed character by character with a mask that repeats every five positions
		// and is then interned; the field is assigned only after every entry is processed.
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int position = 0;
			while (position < chars.length) {
				int mask;
				switch (position % 5) {
				case 0: mask = 47; break;
				case 1: mask = 3; break;
				case 2: mask = 66; break;
				case 3: mask = 97; break;
				default: mask = 45; break;
				}
				chars[position] = (char) (chars[position] ^ mask);
				position++;
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
}
