/*
 * Generates RC2Key objects filled with random bytes. Init methods set the length in bytes and the
 * random source, and a missing source becomes a new SecureRandom at generation.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.KeyGeneratorSpi;
import com.lordara.cryptox.spec.RC2ParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

public class RC2KeyGenerator extends KeyGeneratorSpi {
	/**
	 * Length in bytes, not bits.
	 */
	private int				keySize	= 8;

	SecureRandom			random;

	private final static String		generatorStrings;
	static {
		// Reverses the XOR masking applied to the embedded string
		char[]	temp = "".toCharArray();
		for ( int i = 0; i < temp.length; i++) {
			switch ( i % 5) {
				case 0:
					temp[i] ^= 36;
					break;
				case 1:
					temp[i] ^= 60;
					break;
				case 2:
					temp[i] ^= 58;
					break;
				case 3:
					temp[i] ^= 98;
					break;
				default:
					temp[i] ^= 39;
					break;
			}
		}
		generatorStrings = new String( temp).intern();
	}

	public RC2KeyGenerator() {
		super();
	}

	@Override
	protected SecretKey _engineGenerateKey() {
		if ( random == null) {
			random = new SecureRandom();
		}
		byte[] buff = new byte[keySize];
		random.nextBytes( buff);
		return new RC2Key( buff);
	}

	@Override
	protected void _engineInit( int keysize, SecureRandom random) {
		this.random = random;
		// Integer division from bits: 128 gives 16, 12 gives 1.
		keySize = keysize / 8;
	}

	@Override
	protected void _engineInit( SecureRandom random) {
		this.random = random;
		keySize = 8;

	}

	@Override
	protected void _engineInit( AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
		if ( params instanceof RC2ParameterSpec) {
			// One byte more than effective bits / 8: 64 gives 9, 40 gives 6. This overload does
			// not store the random argument.
			keySize = 1 + ( ( RC2ParameterSpec) params).getEffectiveKeyBits() / 8;
		} else {
			// Any other spec type resets the length to 8 before throwing.
			keySize = 8;
			throw new InvalidAlgorithmParameterException( generatorStrings);
		}
	}

}
