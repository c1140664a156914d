/*
 * Builds RC2Key objects from key specs and rewraps other secret keys. Algorithm names and, for
 * SecretKeySpec input, the encoding format are checked against fixed entries of factoryStrings.
 * Each key copies its bytes.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.spec.RC2KeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class RC2KeyFactory extends SecretKeyFactorySpi {
	private static final String[]	factoryStrings;
	static {
		String[] temp = new String[6];
		String DATA;
		int index = 0;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		factoryStrings = temp;
	}

	// Reverses the XOR masking applied to the embedded strings
	private static String decode( String data) {
		char[] chars = data.toCharArray();
		for ( int i = 0; i < chars.length; i++) {
			switch ( i % 5) {
				case 0:
					chars[i] ^= 55;
					break;
				case 1:
					chars[i] ^= 119;
					break;
				case 2:
					chars[i] ^= 72;
					break;
				case 3:
					chars[i] ^= 67;
					break;
				default:
					chars[i] ^= 102;
					break;
			}
		}
		return new String( chars).intern();
	}

	public RC2KeyFactory() {
		super();
	}

	@Override
	protected SecretKey engineGenerateSecret( KeySpec keySpec) throws InvalidKeySpecException {
		// Both generation entry points share engineGenerateSecretX.
		return engineGenerateSecretX( keySpec);
	}

	@Override
	protected com.lordara.cryptox.SecretKey engineGenerateSecretX( KeySpec keySpec) throws InvalidKeySpecException {
		RC2Key key;
		if ( keySpec instanceof RC2KeySpec) {
			key = new RC2Key( ( ( RC2KeySpec) keySpec).getKey());
		} else if ( keySpec instanceof SecretKeySpec) {
			com.lordara.cryptox.spec.SecretKeySpec spec = ( com.lordara.cryptox.spec.SecretKeySpec) AutoJCE.toJCEX( keySpec);
			if ( spec.getAlgorithm().indexOf( factoryStrings[1]) == -1) {
				throw new InvalidKeySpecException( factoryStrings[5]);
			}
			if ( !factoryStrings[3].equals( spec.getFormat())) {
				throw new InvalidKeySpecException( factoryStrings[2]);
			}
			key = new RC2Key( spec.getEncoded());
		} else {
			// A null keySpec fails both instanceof tests and reaches getClass, which throws
			// NullPointerException.
			throw new InvalidKeySpecException( keySpec.getClass().getName() + factoryStrings[4]);
		}

		return key;
	}

	@Override
	protected SecretKey engineTranslateKey( SecretKey key) throws InvalidKeyException {
		// Unlike the substring test above, this needs an exact algorithm match and does not check
		// the format.
		if ( !key.getAlgorithm().equals( factoryStrings[1])) {
			throw new InvalidKeyException( factoryStrings[0]);
		}

		return new RC2Key( key.getEncoded());
	}
}
