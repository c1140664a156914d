/*
 * Produces KCDSA domain parameters: a prime r, a prime q of qsize bits, a prime p = 2rq + 1 of at
 * most psize bits, and a generator g of the order-q subgroup. They are returned as
 * AlgorithmParameters together with the seed and counter that produced them. generatePandQ expands
 * a random seed with expandHash into r, then, for increasing counters, expands seed plus counter
 * into q candidates until p and q both test prime. generateG raises random values to the power 2r
 * mod p. Intermediate values live in fields that engineGenerateParameters clears after each run,
 * and one MessageDigest serves every expansion, so calls on one instance must not overlap.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.KCDSAGenParameterSpec;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.DigestException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class is to generate KCDSA parameters
 */
public class KCDSAParameterGenerator extends AlgorithmParameterGeneratorSpi {
	/**
	 * Entries used by index: 0 names the digest, 2 the AlgorithmParameters type, 1 and 3 are
	 * exception texts.
	 */
	private static final String[] strings = {
        "", 
        "", 
        "", 
        ""
    };
	MessageDigest digest = null;

	static BigInteger ONE = BigInteger.valueOf(1);
	static BigInteger TWO = BigInteger.valueOf(2);
	/**
	 * bitMasks[n] keeps the low n bits of a byte, with index 0 keeping all eight; expandHash
	 * indexes it by the leftover bit count mod 8.
	 */
	static final byte[] bitMasks = { (byte) 0xFF, 0x01, 0x03, 0x07, 0x0F, 0x1F, 0x3F, 0x7F };

	byte[] hashBuffer = new byte[20];

	BigInteger p;
	/**
	 * cofactor holds 2r, both the factor in p = cofactor*q + 1 and the exponent generateG uses.
	 */
	BigInteger q, g, r, cofactor;
	byte[] seed;
	int psize = 1024;
	int qsize = 160;
	int counter;
	SecureRandom random;

	public KCDSAParameterGenerator() {
		try {
			digest = MessageDigest.getInstance(strings[0], LordaraProvider.NAME);
		} catch (Exception nsae) {
			throw new RuntimeException(nsae.getMessage());
		}
	}

	/**
	 * generate message bigger than k-bits from hash
	 */
	private void expandHash(byte[] content, byte[] buffer, int length)
			throws DigestException {

		// Fills buffer with length bits: whole 20-byte digests of content||i are written from the
		// end of buffer backwards, then the rightmost bytes of one more digest fill the front. For
		// psize 1024 and qsize 160, length 860 gives outputs 5, remain 60 and last_size 8, so
		// digests land at offsets 88, 68, 48, 28 and 8 of the 108-byte buffer, and 8 bytes go to
		// offset 0.
		int output_len = 20;
		int outputs = length / (output_len * 8);
		int remain = length % (output_len * 8);

		int last_size = 0;
		if (remain % 8 != 0) {
			last_size = (remain / 8) + 1;
		} else {
			last_size = remain / 8;
		}

		for (int i = 0; i < outputs; i++) {

			digest.update(content);
			// Each digest input is content followed by a one-byte block index, so every block
			// hashes a different input.
			digest.update((byte) i);
			digest.digest(buffer, buffer.length - (i + 1) * output_len,
					output_len);
		}

		digest.update(content);
		digest.update((byte) outputs);
		digest.digest(hashBuffer, 0, output_len);
		// bitMasks[60 % 8] = 0x0F then keeps 4 bits of buffer[0], giving 5*160 + 60 = 860 bits;
		// with remain 0, as for q, last_size is 0 and the 0xFF mask leaves buffer unchanged.
		System.arraycopy(hashBuffer, 20 - last_size, buffer, 0, last_size);

		/* mask filtering */
		buffer[0] &= bitMasks[remain % 8];
	}

	private BigInteger generateG() {
		// t has psize/8 - 1 bytes (127 for psize 1024), so each base is below p; since p - 1 =
		// 2rq, raising it to 2r gives an element whose order divides q, and the value 1 is
		// rejected.
		byte[] t = new byte[(this.psize / 8) - 1];

		do {
			random.nextBytes(t);
			g = (new BigInteger(1, t)).modPow(cofactor, p);
		} while (g.equals(ONE));

		return g;
	}

	@Override
	protected AlgorithmParameters engineGenerateParameters() {
		try {
			digest.reset();
			generatePandQ();
			generateG();
			KCDSAParameterSpec dspec = new KCDSAParameterSpec(p, q, g, r, seed,
					counter);
			// Fields are cleared once the spec holds the values, so the next call starts a fresh
			// search; counter -1 marks no result.
			p = q = g = r = null;
			seed = null;
			counter = -1;

			/* Create Algorithm Parameter */
			AlgorithmParameters params = AlgorithmParameters.getInstance(strings[2]);
			params.init(dspec);
			return params;
		} catch (Exception e) {
			// Any failure, including a DigestException from the expansion, becomes a
			// RuntimeException carrying only strings[3].
			throw new RuntimeException(strings[3]);
		}
	}

	@Override
	protected void engineInit(int psize, SecureRandom random) {
		this.psize = psize;
		this.qsize = 160;
		this.random = random;

		// Sizes other than 1024 plus a multiple of 256 fall back to 1024, e.g. 2048 is kept and
		// 1500 becomes 1024; because Java's % keeps the sign, 768 also passes.
		if ((this.psize - 1024) % 256 != 0) {
			this.psize = 1024;
		}
	}

	@Override
	protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		if (!(params instanceof KCDSAGenParameterSpec))
			throw new InvalidAlgorithmParameterException(strings[1]);

		// Sizes from a KCDSAGenParameterSpec are taken as given, without the multiple-of-256 check
		// of engineInit(int, SecureRandom).
		this.psize = ((KCDSAGenParameterSpec) params).getPsize();
		this.qsize = ((KCDSAGenParameterSpec) params).getQsize();
		this.random = random;
	}
	
    public void generatePandQ() throws DigestException{
        // Do Initial Setting
        if(random == null){
            random = new SecureRandom();
        }

        // seed has qsize/8 bytes, and tmpOfP holds the psize - qsize bits from which r is built.
        seed = new byte[qsize/8];
        
        byte[] tmpOfP = new byte[(psize-qsize)/8];
        byte[] w = new byte[qsize/8];
        byte[] ni = new byte[seed.length+4];
        int m = seed.length;

        // Generate r; when no counter gives a valid q and p, start over with a new seed
        generate:
        while(true){
            random.nextBytes(seed);

            // expand hash
            expandHash(seed, tmpOfP, psize-qsize-4);
            
            // SET MSB/LSB to 1
            tmpOfP[0] |= 0x80;
            // Setting the top and bottom bits makes r odd and fixes its length at the full tmpOfP
            // width: 864 bits for psize 1024 and qsize 160, since the top bit lies above the 860
            // hashed bits.
            tmpOfP[tmpOfP.length-1] |= 0x01;

            r = new BigInteger(1, tmpOfP);

            // A composite r discards the whole seed; the prime test errs with probability at most
            // 2^-40.
            if(!r.isProbablePrime(40))
                continue;

            // Generate q and p
            cofactor = r.multiply(TWO);

            // Counters run from 1 up to 2^24 - 1; if none gives primes, the outer loop draws a new
            // seed.
            for(counter=1; counter < (1<<24); counter++){
                BigInteger i = BigInteger.valueOf(counter);
                // toByteArray gives the minimal two's-complement bytes: counter 1 gives {01} and
                // 128 gives {00, 80}, so the seed||counter input grows with the counter.
                byte[] t = i.toByteArray();
                byte[] seedAndCounter = new byte[seed.length + t.length];
                
                // concatenate seed + t
                System.arraycopy(seed, 0, seedAndCounter, 0, seed.length);
                System.arraycopy(t, 0, seedAndCounter, seed.length, t.length);
                
                // expand hash
                expandHash(seedAndCounter, w, qsize);

                // SET MSB/LSB to 1
                w[0] |= 0x80;
                // Forced top and bottom bits give q exactly qsize bits and make it odd.
                w[w.length-1] |= 0x01;

                q = new BigInteger(1, w);
                p = cofactor.multiply(q);
                p = p.add(ONE);

                
                // With r of 864 bits and q of 160, 2rq + 1 has 1024 or 1025 bits, so the cheap
                // length check drops candidates one bit too long before the costlier prime tests
                // run.
                if((p.bitLength() <= psize)&&
                   (q.isProbablePrime(50))&&
                   (p.isProbablePrime(50))){
                        break generate;
                }
            }
        }
    }


}
