/*
 * Generates RSA key pairs. _generateKeyPair draws two probable primes of about half the key size
 * each and derives the modulus, private exponent, CRT exponents and coefficient into instance
 * fields. buildKeyPair turns those fields into key objects through the provider's RSA KeyFactory,
 * and verifyKeyPair round-trips a fixed message through an RSA Cipher. The fields are working
 * state overwritten by each generation, so concurrent calls on one instance would mix values.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.KeyPairGenerator;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

public class RSAKeyPairGenerator extends KeyPairGenerator {
	private final static String []strings;

    /* KeyPair handler */
    private KeyPair buildKeyPair() {
		// Reads the fields last written by _generateKeyPair, so it is meaningful only after a
		// generation pass; any factory failure becomes a RuntimeException with the index-2
		// message.
		RSAPrivateCrtKeySpec priKeySpec = new RSAPrivateCrtKeySpec
			(modulus, publicExponent, privateExponent, primeP, primeQ,
			 primeExponentP, primeExponentQ, crtCoefficient);

		RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(modulus,
							   publicExponent);
		try {
			KeyFactory factory = KeyFactory.getInstance(strings[3],
								    LordaraProvider.NAME);
        	PrivateKey priKey = factory.generatePrivate(priKeySpec);
	        PublicKey pubKey = factory.generatePublic(pubKeySpec);
    	    return new KeyPair(pubKey, priKey);
		} catch (Exception e) {
			throw new RuntimeException(strings[2]);
		}
	}


    /* Constructor */
	public RSAKeyPairGenerator() {
		// The algorithm name at index 3 is reused for the KeyFactory and Cipher lookups.
		super(strings[3]);

		byte bExp[] = {};
		publicExponent = new BigInteger(1, bExp);
	}


    /* Local variables */
    SecureRandom random;
    /**
     * This field and the following components are written by _generateKeyPair and read by
     * buildKeyPair.
     */
    BigInteger modulus;
    BigInteger privateExponent;
    BigInteger primeP;
    BigInteger primeQ;
    BigInteger primeExponentP;
    BigInteger primeExponentQ;
    BigInteger crtCoefficient;
    BigInteger zero = new BigInteger("");

    /* Extension variables */
    int keySize = 1024;
    /**
     * Used by every generation and replaced by changePublicExponent; a change affects only pairs
     * generated afterwards.
     */
    BigInteger publicExponent;

	@Override
	protected KeyPair _generateKeyPair(){
		// An odd size gives P the larger half: 1025 gives P 513 bits and Q 512, while 1024 gives
		// 512 and 512.
		int primeBitLength_P = ((keySize + 1) / 2);
		int primeBitLength_Q = keySize - primeBitLength_P;
        // A null source, either the default or one passed to _initialize, is replaced by a
        // provider SecureRandom that is cached for later calls; a caller-supplied source goes
        // through the provider's check instead.
        if (random == null) {
            try {
                this.random = SecureRandom.getInstance(strings[0], LordaraProvider.NAME);
            } catch (Exception e) {
                throw new RuntimeException(strings[1], e);
            }
        } else {
            LordaraProvider.checkKSXRandom(this.random);
        }
		do{
                // The BigInteger constructor returns a number of exactly that bit length that is
                // composite with probability at most 2^-50; setting bit 0 keeps it odd.
                primeP = new BigInteger(primeBitLength_P, 50, this.random);
                primeP = primeP.setBit(0);

                                /* gcd(e, p-1) to ensure that (p-1) and public
                                 * exponent are relatively prime
                                 */
                if (primeP.clearBit(0).gcd(publicExponent).compareTo(zero) == 0) {
                    // For odd p, clearing bit 0 yields p - 1; for example, 13 becomes 12.
                    BigInteger p1 = primeP.clearBit(0);

                    do {
                        primeQ = new BigInteger(primeBitLength_Q, 50, this.random);
                        primeQ = primeQ.setBit(0);
                    } while (primeQ.clearBit(0).gcd(publicExponent).compareTo(zero) != 0);

                    BigInteger q1 = primeQ.clearBit(0);

                    // Worked example with p=11, q=3, e=7: modulus 33, phi 20, d 3 (7*3=21), dP 3,
                    // dQ 1, and qInv 4 (3*4=12, which is 1 mod 11); modInverse throws
                    // ArithmeticException when no inverse exists.
                    modulus = primeP.multiply(primeQ);

                    BigInteger phi = p1.multiply(q1);
                    privateExponent = publicExponent.modInverse(phi);
                    primeExponentP = privateExponent.mod(p1);
                    primeExponentQ = privateExponent.mod(q1);

                    crtCoefficient = primeQ.modInverse(primeP);

                    // The loop exits only when the modulus has a whole number of bytes; for
                    // example, two 512-bit primes can give a 1023-bit product, which forces a
                    // fresh draw of both primes.
                    if((modulus.bitLength() % 8) == 0){
						break;
					}
                }
            }while(true);
		
		KeyPair keyPair = buildKeyPair();
		// A failed self-test throws instead of returning, so callers never receive an unverified
		// pair.
		verifyKeyPair( keyPair );	
		return keyPair;
	}

	@Override
	protected void _initialize(int keysize, SecureRandom sr){
		// The size is stored without a range check and applies at the next generation.
		keySize = keysize;
		random = sr;
	}

	@Override
	protected void _initialize(AlgorithmParameterSpec params,
				   SecureRandom sr)
		throws InvalidAlgorithmParameterException {
		// Only the key-size form of initialization is supported, and every parameter spec is
		// rejected.
		throw new InvalidAlgorithmParameterException();
	}
	
	void verifyKeyPair( KeyPair keyPair ){
		try{
			// getBytes uses the platform default charset.
			byte mesg[] = strings[8].getBytes();
			PublicKey pubKey = keyPair.getPublic();
			PrivateKey priKey = keyPair.getPrivate();
			
			String algo = strings[3];
			Cipher cipher = Cipher.getInstance( algo, LordaraProvider.NAME );
			// encrypt mode
			cipher.init( 1, pubKey );
			
			byte x[] = cipher.doFinal(mesg);
			// Ciphertext identical to the plaintext counts as a failure.
			if( Arrays.equals(x,mesg) )
				throw new KSXRuntimeException(strings[6]);

			// decrypt mode
			cipher.init( 2, priKey );
			x = cipher.doFinal(x);
			// Decryption with the private key must reproduce the original bytes exactly.
			if( !Arrays.equals(x,mesg) )
				throw new KSXRuntimeException(strings[5]);
		}catch( KSXRuntimeException ke ){
			// The method's own failures pass through unchanged; any other exception is wrapped
			// with the index-7 message and kept as the cause.
			throw ke;
		}catch(Exception e){
			throw new KSXRuntimeException(strings[7], e);
		}
	}


	/*
	 * Following are non-standard extension APIs.
	 */
	/**
	 * Change the public exponent of this RSA key pair.
	 * <p>This member is an extension from LordaraProvider
	 *
	 * @param e int a new public exponent
	 * @exception IllegalArgumentException if <code>e</code> is neither 3, 7 nor 65537.
	 * */
	public void changePublicExponent(int e) {
		if (e != 3 && e != 7 && e != 65537)
			throw new IllegalArgumentException(strings[4]);

		// The value goes through its decimal string; for example, 65537 becomes BigInteger 65537.
		publicExponent = new BigInteger(e + "");
	}

	/* Decodes the obfuscated message strings */
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			// Uses the same five-position XOR scheme as the key factory, with different masks.
			char[] chars = encoded[index].toCharArray();
			int position = 0;
			while (position < chars.length) {
				int mask;
				switch (position % 5) {
				case 0: mask = 64; break;
				case 1: mask = 7; break;
				case 2: mask = 127; break;
				case 3: mask = 65; break;
				default: mask = 49; break;
				}
				chars[position] = (char) (chars[position] ^ mask);
				position++;
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
}
