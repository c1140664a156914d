/*
 * Converts between DSA key objects and key specifications for the KeyFactory API. Parameter specs
 * (DSAPrivateKeySpec, DSAPublicKeySpec) and encoded specs (PKCS8EncodedKeySpec,
 * X509EncodedKeySpec) become DSAPrivateKeyImpl or DSAPublicKeyImpl objects, and keys of those two
 * classes can be turned back into specs. Translation returns these classes unchanged and sends
 * other DSA keys through a spec to build a new key. Key-construction and class-lookup failures are
 * rethrown as InvalidKeySpecException, with texts taken from the messages table filled at class
 * load.
 */
package com.lordara.provider.crypto.dsa;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * DSA Key Factory class.
 */
public class DSAKeyFactory extends KeyFactorySpi {

	/**
	 * Seven exception and class-name strings, filled once by the static block at class load.
	 */
	private static final String messages[] = new String[7];
	static {
		String tmpArray[] = messages;
		// The last argument picks the slot, so each index read later needs one call here.
		intern("", tmpArray, 0);
		intern("", tmpArray, 1);
		intern("", tmpArray, 2);
		intern("", tmpArray, 3);
		intern("", tmpArray, 4);
		intern("", tmpArray, 5);
		intern("", tmpArray, 6);
	}

	// Decodes a message by XORing each character with a repeating five-value key.
	static void intern(String tmp, String array[], int idx) {
		char arr[] = tmp.toCharArray(); 
		int start = 0;

		boolean bool = arr.length > 0;
		while (true) {
			if (bool) {
				// Position modulo 5 picks the XOR constant; for example, index 4 gives 4 % 5 = 4
				// and takes the default case.
				int p5 = start % 5;
				switch(p5) {
					case 0:
						arr[start] ^= 69;
						break;
					case 1:
						arr[start] ^= 95;
						break;
					case 2:
						arr[start] ^= 17;
						break;
					case 3:
						arr[start] ^= 52;
						break;
					default:
						arr[start] ^= 3;
				}
					start++;
			}
			else
			{
				// Stores the pooled instance of the decoded text in the requested slot.
				String tmp0 = new String(arr).intern();
				array[idx] = tmp0;
				break;
			}

			// Once start reaches the array length, the next pass stores the result and exits.
			if (arr.length <= start)
				bool = false;
			else
				bool = true;
		}
	}

    /*
     * Generates a private key object from the provided key specification.
     */
    @Override
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
            throws InvalidKeySpecException {
        try {
            // Only these two spec types are handled; any other type falls through to the exception
            // below.
            if (keySpec instanceof DSAPrivateKeySpec) {
                DSAPrivateKeySpec dsaSpec = (DSAPrivateKeySpec) keySpec;
                return new DSAPrivateKeyImpl(dsaSpec.getX(), dsaSpec.getP(),
                        dsaSpec.getQ(), dsaSpec.getG());
            } 
            else if (keySpec instanceof PKCS8EncodedKeySpec) {
                PKCS8EncodedKeySpec encodedSpec = (PKCS8EncodedKeySpec) keySpec;
                // The encoded bytes go to the DSAPrivateKeyImpl constructor; an
                // InvalidKeyException it throws is wrapped below.
                return new DSAPrivateKeyImpl(encodedSpec.getEncoded());
            }
            throw new InvalidKeySpecException(messages[2]);
        } 
        catch (InvalidKeyException e) {
            // The wrapped message is the messages[4] prefix followed by the cause's message.
            throw new InvalidKeySpecException(messages[4] + e.getMessage());
        }
    }

    /*
     * Generates a public key object from the provided key specification.
     */
    @Override
    protected PublicKey engineGeneratePublic(KeySpec keySpec)
            throws InvalidKeySpecException {
        try {
            if (keySpec instanceof DSAPublicKeySpec) {
                DSAPublicKeySpec dsaSpec = (DSAPublicKeySpec) keySpec;
                // The key is built from y and the three domain parameters held in the spec.
                return new DSAPublicKeyImpl(dsaSpec.getY(), dsaSpec.getP(),
                        dsaSpec.getQ(), dsaSpec.getG());
            } 
            else if (keySpec instanceof X509EncodedKeySpec) {
                X509EncodedKeySpec encodedSpec = (X509EncodedKeySpec) keySpec;
                // The encoded bytes go to the DSAPublicKeyImpl constructor; its
                // InvalidKeyException is wrapped the same way.
                return new DSAPublicKeyImpl(encodedSpec.getEncoded());
            }
            throw new InvalidKeySpecException(messages[2]);
        } 
        catch (InvalidKeyException e) {
            throw new InvalidKeySpecException(messages[4] + e.getMessage());
        }
    }

    /*
     * Returns a specification (key material) of the given key object.
     */
    @Override
    protected KeySpec engineGetKeySpec(Key key, Class keySpec)
            throws InvalidKeySpecException 
    {
        try 
        {
            if (key instanceof DSAPublicKeyImpl) 
            {
                // Both spec classes are loaded by name from the table; a failed lookup ends in the
                // ClassNotFoundException handler.
                Class primarySpecClass = Class.forName(messages[3]);
                Class alternateSpecClass = Class.forName(messages[1]);

                // isAssignableFrom is true when the requested class is the loaded class or a
                // subclass of it.
                if (primarySpecClass.isAssignableFrom(keySpec)) {
                    DSAPublicKey dsaPubKey = (DSAPublicKey) key;
                    DSAParams params = dsaPubKey.getParams();
                    // y comes from the key, and p, q and g come from its DSAParams.
                    return new DSAPublicKeySpec(dsaPubKey.getY(), params.getP(), params.getQ(), params.getG());
                } 
                else if (alternateSpecClass.isAssignableFrom(keySpec)) 
                {
                    // The encoded form is returned as-is, wrapped in an X509EncodedKeySpec.
                    byte encoded[] = key.getEncoded();
                    return new X509EncodedKeySpec(encoded);
                }
            }
            else if (key instanceof DSAPrivateKeyImpl) 
            {
                Class primarySpecClass = Class.forName(messages[3]);
                Class alternateSpecClass = Class.forName(messages[1]);

                // The same name-based class check as the public branch decides which spec is
                // built.
                if (primarySpecClass.isAssignableFrom(keySpec)) {
                    DSAPrivateKey dsaPriKey = (DSAPrivateKey) key;
                    DSAParams params = dsaPriKey.getParams();
                    return new DSAPrivateKeySpec(dsaPriKey.getX(), params.getP(), params.getQ(), params.getG());
                }
                else if (alternateSpecClass.isAssignableFrom(keySpec)) 
                {
                    byte encoded[] = key.getEncoded();
                    return new X509EncodedKeySpec(encoded);
                }
            }
            // Reached for keys of other classes or for a requested spec class that matches neither
            // loaded class.
            throw new InvalidKeySpecException(messages[2]);
        } 
        catch (ClassNotFoundException e) 
        {
            // The class-lookup failure message is appended to the messages[0] prefix.
            throw new InvalidKeySpecException(messages[0] + e.getMessage());
        }
    }

    /*
     * Translates a key object from an untrusted provider into an equivalent key
     * object of this KeyFactory.
     */
    @Override
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {

        try {
            // A key that is already a DSAPublicKeyImpl is returned unchanged; other public keys go
            // through a DSAPublicKeySpec.
            if (key instanceof DSAPublicKey) {
                if (key instanceof DSAPublicKeyImpl) {
                    return key;
                } else {
                    KeySpec keySpec = engineGetKeySpec(key,
                            DSAPublicKeySpec.class);
                    // The cast holds because a DSAPublicKeySpec class was requested.
                    return engineGeneratePublic((DSAPublicKeySpec) keySpec);
                }
            } else if (key instanceof DSAPrivateKey) {
                if (key instanceof DSAPublicKeyImpl) {
                    return key;
                } else {
                    KeySpec keySpec = engineGetKeySpec(key,
                            DSAPrivateKeySpec.class);
                    return engineGeneratePrivate((DSAPrivateKeySpec) keySpec);
                }
            }
            // Keys that are neither DSA public nor DSA private keys are rejected.
            throw new InvalidKeyException(messages[6]);
        } 
        catch (InvalidKeySpecException e) {
            // Spec failures during translation are rethrown as InvalidKeyException, prefixed with
            // messages[5].
            throw new InvalidKeyException(messages[5] + e.getMessage());
        }
    }
}
