/*
 * Generates DSA key pairs: a private value x drawn uniformly from 1 to q-1 and a public value y =
 * g^x mod p, all sharing one set of domain parameters p, q, g. The parameters come from initialize
 * with a DSAParameterSpec, or are produced on demand inside generateKeyPair by an
 * AlgorithmParameterGenerator from the provider named LordaraProvider.NAME, using keySize (default
 * 1024) and the current random source. The paramsPending flag, set by the size-based initialize
 * overloads, forces that regeneration even when p, q and g are already cached. Calling initialize
 * is optional, since generateKeyPair creates a SecureRandom if none was given.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.md.HAS160;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * DSA keypair generator class.
 */

public class DSAKeyPairGenerator extends KeyPairGenerator {
    /**
     * True after a size-based initialize and false after a spec-based one; it is never cleared in
     * generateKeyPair, so after a size-based initialize every call builds fresh parameters.
     */
    boolean paramsPending;
    
    SecureRandom random;
    
    /**
     * Modulus length in bits, read only when parameters have to be generated.
     */
    int keySize = 1024;
    
    /**
     * Domain parameters cached across generateKeyPair calls; null until first generated or
     * supplied.
     */
    BigInteger primeP;
    BigInteger primeQ;
    BigInteger generatorG;
    
    public DSAKeyPairGenerator() {
        // The algorithm name comes from strings, which the static initializer fills during class
        // initialisation, before any constructor runs.
        super(strings[0]);
    }
    
    /**
     * Rejection sampling: each draw has q's bit length and is retried when zero or not below q, so
     * the result is uniform over 1 to q-1; for a 160-bit q with its top bit set, each draw is
     * accepted with probability q/2^160, which is at least one half.
     */
    private BigInteger generatePrivateValue(SecureRandom random, BigInteger
    q) {
        BigInteger key;
        do {
            key = new BigInteger(q.bitLength(), random);
        } while (key.signum() <= 0 || key.compareTo(q) >= 0);
        return key;
    }
    
    /**
     * Turns each int word of the hash into four bytes, most significant first, reads the bytes as
     * an unsigned number and reduces it mod q; a word 0x01020304 yields bytes 01 02 03 04.
     */
    private BigInteger hashToRange(int[] hash_input,
    BigInteger q) {
        boolean debugMode = DSASignedData.debugMode;
        int[] hash = {};
        HAS160.processBlock(hash, hash_input);
        byte[] hashBuf = new byte[hash.length * 4];
        for (int i = 0; i < hash.length; ++i) {
            int tmpHash = hash[i];
            for (int j = 0; j < 4; ++j) {
                hashBuf[i*4+j] = (byte) (tmpHash >>> (24-j*8));
                if (debugMode)
                    break;
            }
            if (debugMode)
                break;
        }
        return new BigInteger(1, hashBuf).mod(q);
    }
    
    public KeyPair generateKeyPair() {
        BigInteger x, y;
        
        // Lets generateKeyPair work with no prior initialize call.
        if (random == null)
            random = new SecureRandom();
        // Any missing parameter, or a pending size change, triggers generation with the current
        // keySize and random.
        if (primeP == null || primeQ == null || generatorG == null || paramsPending) {
            
            AlgorithmParameterGenerator paramGen = null;
            try {
                paramGen =
                AlgorithmParameterGenerator.getInstance(strings[0], LordaraProvider.NAME);
            } catch (NoSuchAlgorithmException ex) {
                throw new IllegalStateException(strings[1]);
            } catch (NoSuchProviderException ex) {
                throw new IllegalStateException(strings[1]);
            }
            paramGen.init(keySize, random);
            
            try {
                // If the spec cannot be extracted, the exception is thrown before any of the three
                // fields is reassigned.
                DSAParameterSpec params =
                paramGen.generateParameters().getParameterSpec(DSAParameterSpec.class);
                primeP = params.getP();
                primeQ = params.getQ();
                generatorG = params.getG();
            } catch (InvalidParameterSpecException ex) {
                throw new RuntimeException(ex.getMessage());
            }
        }
        x = generatePrivateValue(random, primeQ);
        // The q argument is not used in the computation.
        y = generateY(generatorG, x, primeP, primeQ);
        
        try {
            DSAPrivateKeyImpl priKey =
            new DSAPrivateKeyImpl(x, primeP, primeQ, generatorG);
            DSAPublicKeyImpl pubKey =
            new DSAPublicKeyImpl(y, primeP, primeQ, generatorG);
            // KeyPair takes the public key first, then the private one.
            return new KeyPair(pubKey, priKey);
        } catch (InvalidKeyException ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }
    
    public BigInteger generateY(BigInteger g, BigInteger x,
    BigInteger p, BigInteger q) {
        return g.modPow(x, p);
    }
    
    public void initialize(int modulusLength) {
        this.keySize = modulusLength;
        paramsPending = true;
        // This overload always replaces the random source with a new SecureRandom.
        random = new SecureRandom();
    }
    
    public void initialize(int modulusLength, SecureRandom random) {
        this.keySize = modulusLength;
        paramsPending = true;
        this.random = random;
    }
    
    public void initialize(AlgorithmParameterSpec params,
    SecureRandom random)
    throws InvalidAlgorithmParameterException {
        // Only a DSAParameterSpec is accepted; random may be null, in which case generateKeyPair
        // creates one later.
        if (!(params instanceof DSAParameterSpec))
            throw new InvalidAlgorithmParameterException();
        paramsPending = false;
        primeP = ((DSAParameterSpec) params).getP();
        primeQ = ((DSAParameterSpec) params).getQ();
        generatorG = ((DSAParameterSpec) params).getG();
        this.random = random;
    }
    
    
    /**
     * Index 0 is the algorithm name passed to super and getInstance; index 1 is the
     * IllegalStateException message.
     */
    private static final String[] strings = {"", ""};
    
    // the message strings are stored XOR-masked and unmasked here
    static {
        for (int i = 0; i < strings.length; ++i) {
            char[] data = strings[i].toCharArray();
            for (int j = 0; j < data.length; ++j) {
                char key;
                switch (j % 5) {
                    case 0:  key = 'Y'; break;
                    case 1:  key = '~'; break;
                    case 2:  key = 0x14; break;
                    case 3:  key = 0x17; break;
                    default: key = 'u'; break;
                }
                data[j] ^= key;
            }
            // Interning makes the result share the JVM string pool entry with equal literals.
            strings[i] = (new String(data)).intern();
        }
    }
}
