/*
 * Converts between KCDSA key objects and key specifications. A specification is either a
 * structured spec carrying x, y, p, q and g, or X.509 and PKCS#8 encoded bytes. The two generate
 * methods build KCDSAPublicKeyImpl or KCDSAPrivateKeyImpl from either form. _engineGetKeySpec
 * extracts a spec from any key implementing the KCDSA interfaces. _engineTranslateKey chains the
 * two: it pulls a structured spec out of a foreign KCDSA key and rebuilds it as this package's
 * implementation. Exceptions from the key constructors are rewrapped into the checked type each
 * method declares, with texts taken from the strings table.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.KeyFactorySpi;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.spec.KCDSAPrivateKeySpec;
import com.lordara.provider.crypto.spec.KCDSAPublicKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * This class is a factory to create KCDSA keys from pairs of keys/key specification 
 */
public class KCDSAKeyFactory extends KeyFactorySpi {

	/**
	 * Class tokens tested with isAssignableFrom in _engineGetKeySpec, so a request matches when it
	 * names the spec class itself or a subtype of it; _engineTranslateKey passes the first two as
	 * its requested spec.
	 */
	static Class publicKeySpecClass = KCDSAPublicKeySpec.class;
	static Class privateKeySpecClass = KCDSAPrivateKeySpec.class;
	static Class x509KeySpecClass = X509EncodedKeySpec.class;
	static Class pkcs8KeySpecClass = PKCS8EncodedKeySpec.class;

    /**
     * Creates KCDSAPrivateKeyImpl
     * 
     * @param keySpec
     *            KCDSAPrivateKeySpec or PKCS8EncodedKeySpec
     * @return PrivateKey
     * @throws InvalidKeySpecException
     */
	@Override
	protected PrivateKey _engineGeneratePrivate(KeySpec keySpec)
			throws InvalidKeySpecException {
		try {
			if (keySpec instanceof KCDSAPrivateKeySpec) {
				KCDSAPrivateKeySpec keySpec2 = (KCDSAPrivateKeySpec) keySpec;
				return new KCDSAPrivateKeyImpl(keySpec2.getX(), keySpec2.getY(),
						keySpec2.getP(), keySpec2.getQ(), keySpec2.getG());
			}
			else if (keySpec instanceof PKCS8EncodedKeySpec){
				return new KCDSAPrivateKeyImpl(((PKCS8EncodedKeySpec)keySpec).getEncoded());
			}

			throw new InvalidKeySpecException(strings[0]);
		} catch (InvalidKeyException e) {
			// An InvalidKeyException from either key constructor is rethrown as the declared
			// InvalidKeySpecException, with strings[1] prefixed to its message.
			throw new InvalidKeySpecException(strings[1] + e.getMessage());
		}
	}

	/**
	 * Messages selected by index: 0 for an unsupported spec or key type, 1 and 2 as prefixes for
	 * rewrapped exceptions, 3 for a key that is neither KCDSA type.
	 */
	private static final String[] strings = {
			"",
			"",
			"",
			"",
			};

    /**
     * Creates KCDSAPublicKeyImpl
     * 
     * @param keySpec
     *            KCDSAPublicKeySpec or X509EncodedKeySpec
     * @return PublicKey
     * @throws InvalidKeySpecException
     */
	@Override
	protected PublicKey _engineGeneratePublic(KeySpec keySpec)
			throws InvalidKeySpecException {
		try {
			if (keySpec instanceof KCDSAPublicKeySpec) {
				KCDSAPublicKeySpec keySpec2 = (KCDSAPublicKeySpec) keySpec;
				return new KCDSAPublicKeyImpl(keySpec2.getY(), keySpec2.getP(),
						keySpec2.getQ(), keySpec2.getG());
			}
			else if ((keySpec instanceof X509EncodedKeySpec)){
				return new KCDSAPublicKeyImpl(((X509EncodedKeySpec)keySpec).getEncoded());
			}
			throw new InvalidKeySpecException(strings[0]);
		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException(strings[1] + e.getMessage());
		}
	}

	@Override
	protected KeySpec _engineGetKeySpec(Key key, Class keySpec)
			throws InvalidKeySpecException {

		// Public keys are tested first, so a key object implementing both KCDSA interfaces yields
		// public-key specs; the domain parameters come from getParams() rather than from the key's
		// own getters.
		if (key instanceof KCDSAPublicKey) {
			if (publicKeySpecClass.isAssignableFrom(keySpec)) {
				KCDSAPublicKey pubkey = (KCDSAPublicKey) key;
				KCDSAParams p = pubkey.getParams();
				return new KCDSAPublicKeySpec(pubkey.getY(), p.getP(), p
						.getQ(), p.getG());
			}
			else if (x509KeySpecClass.isAssignableFrom(keySpec)){
				return new X509EncodedKeySpec(key.getEncoded());
			}
			
			throw new InvalidKeySpecException(strings[0]);
		} else if (key instanceof KCDSAPrivateKey) {
			if (privateKeySpecClass.isAssignableFrom(keySpec)) {
				KCDSAPrivateKey prikey = (KCDSAPrivateKey) key;
				KCDSAParams p = prikey.getParams();

				return new KCDSAPrivateKeySpec(prikey.getX(), prikey.getY(), p
						.getP(), p.getQ(), p.getG());
			}
			else if(pkcs8KeySpecClass.isAssignableFrom(keySpec)) {
				// Encoded specs wrap key.getEncoded() directly, so their content is whatever
				// encoding the key class produces.
				return new PKCS8EncodedKeySpec(key.getEncoded());
			}

			throw new InvalidKeySpecException(strings[0]);
		}
		else {
			throw new InvalidKeySpecException(strings[0]);
		}
	}


	@Override
	protected Key _engineTranslateKey(Key key) throws InvalidKeyException {
		try{
			if(key instanceof KCDSAPublicKey){
				// Keys that already are this package's implementation are returned as is; any
				// other KCDSA public key is round-tripped through a KCDSAPublicKeySpec, and the
				// cast holds because publicKeySpecClass selects that branch of _engineGetKeySpec.
				return (key instanceof KCDSAPublicKeyImpl)?key:_engineGeneratePublic((KCDSAPublicKeySpec)_engineGetKeySpec(key, publicKeySpecClass));
			}
			else if (key instanceof KCDSAPrivateKey){
				return (key instanceof KCDSAPrivateKeyImpl)?key:_engineGeneratePrivate((KCDSAPrivateKeySpec)_engineGetKeySpec(key, privateKeySpecClass));
			}
			else{
				throw new InvalidKeyException(strings[3]);
			}
		}catch(InvalidKeySpecException e){
			// Spec failures from the round trip surface as InvalidKeyException with strings[2]
			// prefixed, matching this method's declared exception.
			throw new InvalidKeyException(strings[2] + e.getMessage());
		}
	}
}
