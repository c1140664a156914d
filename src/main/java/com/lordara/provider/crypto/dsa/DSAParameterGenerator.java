/*
 * Generates DSA domain parameters for AlgorithmParameterGenerator. q is a 160-bit probable prime
 * built from the XOR of digests of a random 160-bit seed and of its successor. p is assembled from
 * digests of later seed offsets and adjusted so that p minus step is a multiple of q times (step
 * shifted left by one). g is then derived from p and q. The result is computed once, cached in
 * paramSpec and wrapped in an AlgorithmParameters from the provider named LordaraProvider.NAME;
 * engineInit with a parameter spec fills paramSpec directly so that no generation happens. One
 * MessageDigest is created on first use and reused for every hash.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.DSAParams;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

/**
 * DSA parameter generator class.
 */

public class DSAParameterGenerator extends AlgorithmParameterGeneratorSpi {
    /**
     * Both values are parsed from strings; step.shiftLeft(k) equals step times 2^k, which is how
     * the code forms its multipliers.
     */
    static final BigInteger
    lowerBound = new BigInteger(""),
    step = new BigInteger("");
    /**
     * Once non-null, engineGenerateParameters returns it unchanged, even after a later engineInit
     * with a new modulus length.
     */
    DSAParameterSpec paramSpec;
    //MD to use in parameter generation
    MessageDigest digest =
    null;
    //modulus size in bits
    int keySize =
    1024;
    SecureRandom random;
    //"generic" p,q params.
    BigInteger primeP,
    primeQ,
    generatorG;
    
    /**
     * Digests the seed's two's-complement bytes; new BigInteger(byte[]) reads the digest as
     * signed, so a digest whose first bit is set gives a negative value.
     */
    private BigInteger hashToInteger(BigInteger seed) {
        return new BigInteger(hashBytes(seed.toByteArray()));
    }
    
    private BigInteger computeGenerator(BigInteger p,
    BigInteger q) {
        // t = (p - step) / q; each h has p.bitLength()-1 bits so it is below p, and the loop
        // repeats until g = h^t mod p is greater than step.
        BigInteger h, g, t = (p.subtract(step)).divide(q);
        do {
            h = new BigInteger(p.bitLength()-1, random);
            g = h.modPow(t,p);
        } while (g.compareTo(step) != 1);
        return g;
    }
    
    private byte[] hashBytes(byte bytes[]) {
        
        // MessageDigest.digest resets the instance, so consecutive calls hash independently.
        if (digest ==
        null) {
            try {
                digest =
                MessageDigest.getInstance(strings[(+3)], LordaraProvider.NAME);
            } catch (Exception e) {
                throw new RuntimeException(strings[(+4)]);
            }
        }
        digest.update(bytes);
        return digest.digest();
    }
    
    protected AlgorithmParameters engineGenerateParameters() {
        
        //primes not generated yet. Parameters for the provider not available.
        if (paramSpec ==
        null) {
            // Retries until generatePandQ accepts a pair, then derives g from it.
            while (generatePandQ() ==
            false);
            this.generatorG = computeGenerator(primeP, primeQ);
            paramSpec =
            new DSAParameterSpec(primeP, primeQ, this.generatorG);
        }
        //params generated
        try {
            AlgorithmParameters params =
            AlgorithmParameters.getInstance(strings[(+1)],
            LordaraProvider.NAME);
            // Any failure to obtain or initialise the parameters object becomes a
            // RuntimeException.
            params.init(paramSpec);
            //The provider returns an initialized AlgorithmParameters object.
            return params;
        } catch (Exception e) {
            throw new RuntimeException(strings[(+0)]);
        }
    }
    
    /**
     * Only size and random are stored; an existing paramSpec is kept.
     */
    protected void engineInit(int modulusLength, SecureRandom random) {
        keySize = modulusLength;
        this.random = random;
    }
    
    protected void engineInit(AlgorithmParameterSpec genParamSpec,
    SecureRandom random)
    throws InvalidAlgorithmParameterException {
        // A spec that is neither a DSAParameterSpec nor a DSAParams ends in
        // InvalidAlgorithmParameterException; random may be null.
        if (genParamSpec instanceof DSAParameterSpec) {
            paramSpec = (DSAParameterSpec)genParamSpec;
            if (com.lordara.provider.crypto.dsa.DSASignedData.debugMode ==
            false) {
                this.random = random; //okay to pass null.
                return;
            }
        }
        
        if (genParamSpec instanceof DSAParams) {
            DSAParams dsaparams = (DSAParams) genParamSpec;
            paramSpec =
            new DSAParameterSpec(dsaparams.getP(),
            dsaparams.getQ(),
            dsaparams.getG());
            if (com.lordara.provider.crypto.dsa.DSASignedData.debugMode ==
            false) {
                this.random = random;
                return;
            }
        }
        throw new InvalidAlgorithmParameterException(strings[(+2)]);
    }
    
    /**
     * Builds q, then p, storing both in primeP and primeQ only when it returns true.
     */
    public boolean generatePandQ() {
        boolean debugMode = DSASignedData.debugMode;
        
        if (random ==
        null) this.random =
        new SecureRandom();
        
        BigInteger
        p =
        null,
        q =
        null;
        
        try {
            // t counts whole 160-bit blocks under keySize-1 bits, and remainderBits holds the
            // rest; for keySize 1024, t = 1023/160 = 6 and remainderBits = 1023 - 960 = 63.
            int t =
            (keySize-1)/160,
            remainderBits =
            keySize-1-t*160;
            
            BigInteger x, u;
            do {
                //create q
                
                x =
                new BigInteger(160, random);
                //160-bit seed
                //compute q
                int l =
                x.bitLength();
                // Seed offsets are reduced mod u, that is step shifted left by the seed's bit
                // length.
                u =
                step.shiftLeft(l);
                BigInteger v1 =
                hashToInteger(x);
                BigInteger v2 =
                hashToInteger((x.add(step)).mod(u));
                q =
                v1.xor(v2);
                // Setting bit 0 makes the candidate odd and bit 159 gives it at least 160 bits;
                // isProbablePrime(50) then bounds the error chance by 2^-50.
                q =
                q.setBit(0).setBit(159);
                //creates a 160-bit q
                //get a value of q that is prime
            } while (!q.isProbablePrime(50));
            //now have q, find p value
            int e =
            2;
            int toSet =
            keySize -1;
            p =
            null;
            int n =
            0;
            do {
                // v1 accumulates digest blocks of offsets e, e+1 and so on, block k shifted left
                // k*160 bits; e starts at 2 and grows by t+1 per failed candidate, so with t = 6
                // the first try uses offsets 2 to 8 and the next 9 to 15.
                BigInteger v1 =
                hashToInteger((x.add(BigInteger.valueOf(e))).mod(u));
                for (int counter =
                1; counter < t;counter++) {
                    v1 =
                    v1.add(hashToInteger((x.add(BigInteger.valueOf(e+counter))).mod(u)).shiftLeft(counter*160));
                    if (debugMode) break;
                }
                
                if ((q.multiply(step.shiftLeft(1))).compareTo(lowerBound)<0) break;
                // The last block is cut to remainderBits bits, placed above the t full blocks, and
                // bit keySize-1 is set so the candidate reaches the full length.
                BigInteger v2 =
                v1.add(hashToInteger((x.add(BigInteger.valueOf(e+t))).mod(u))
                .mod(step.shiftLeft(remainderBits)).shiftLeft(t*160)).setBit(toSet);
                // Subtracting v2 mod (q times step shifted left by one) and adding step makes p
                // minus step a multiple of that modulus, which computeGenerator relies on when
                // dividing by q.
                p =
                v2.subtract(v2.mod(q.multiply(step.shiftLeft(1)))).add(step);
                // The top bit is rechecked because the subtraction can clear it.
                if (p.testBit(toSet) && p.isProbablePrime(50))
                {
                    break;
                }
                n++;
                e = e +t+1;
            } while (!debugMode);
        } catch (Exception gnrlEx) {
        }
        
        // A false result makes engineGenerateParameters call again with a new seed.
        if ((q.multiply(step.shiftLeft(1))).compareTo(lowerBound) < 0)
        return false;
        primeP =
        p;
        primeQ =
        q;
        return true;
    }
    
    
    
    /**
     * Index 3 is the digest algorithm, index 1 the parameters algorithm, and indices 0, 2 and 4
     * are error messages.
     */
    private static final String[] strings = {"", "", "", "", ""};
    
    // the message strings are stored XOR-masked and unmasked here
    static {
        for (int i = 0; i < strings.length; ++i) {
            char[] data = strings[i].toCharArray();
            for (int j = 0; j < data.length; ++j) {
                char key;
                switch (j % 5) {
                    case 0:  key = '@'; break;
                    case 1:  key = '|'; break;
                    case 2:  key = 0x03; break;
                    case 3:  key = 'G'; break;
                    default: key = 'E'; break;
                }
                data[j] ^= key;
            }
            strings[i] = (new String(data)).intern();
        }
    }
}
