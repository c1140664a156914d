/*
 * Generates KCDSA key pairs over domain parameters p, q and g. These are either supplied through
 * initialize(AlgorithmParameterSpec, SecureRandom) or produced on demand by the provider's
 * parameter generator for the configured key size. generateKeyPair draws the private value x in
 * [1, q-1] by hashing random words with one HAS160 compression. It derives y as g raised to the
 * inverse of x mod q, wraps both in the package key implementations and test-signs with them
 * before returning. The random source and parameters live in fields shared across calls, so the
 * initialize variant called last decides whether parameters are reused or rebuilt.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.md.HAS160;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * The <code>KeypairGenerator</code> class is used to generate KCDSA keypairs
 */
public class KCDSAKeyPairGenerator extends KeyPairGenerator {

	SecureRandom random;
	/**
	 * p, q and g persist between generateKeyPair calls; needNewParams is set by the size-based
	 * initialize methods and cleared only by the spec-based one, and while it stays true the
	 * parameters are rebuilt on every call.
	 */
	BigInteger p, q, g;
	boolean needNewParams;
	/**
	 * Bit length handed to the parameter generator when parameters are rebuilt.
	 */
	int keySize = 1024;

	public KCDSAKeyPairGenerator() {
		// The algorithm name given to KeyPairGenerator is strings[4], the same entry used to look
		// up the parameter generator.
		super(strings[4]);
	}

	/**
	 * Draws 20 random ints, one 64-byte HAS160 input block, and maps them into the range of prime;
	 * because hashToRange already reduces mod prime, only a zero result makes the loop draw again,
	 * so the result lies in [1, prime-1].
	 */
	private BigInteger generateSecret(SecureRandom random, BigInteger prime) {
		int[] data = new int[20];
		BigInteger r;

		do {
			for (int i = 0; i < data.length; i++)
				data[i] = random.nextInt();

			r = hashToRange(data, prime);
		} while (r.signum() <= 0 || r.compareTo(prime) >= 0);

		return r;
	}

	/**
	 * Runs a single HAS160 compression from the chaining values HAS160.A0 to E0 without padding,
	 * serializes the five 32-bit words big-endian (0x01020304 becomes bytes 01 02 03 04), and
	 * reads the 20 bytes as a non-negative integer reduced mod prime.
	 */
	private BigInteger hashToRange(int[] data, BigInteger prime) {
		int[] temp = { HAS160.A0, HAS160.B0, HAS160.C0, HAS160.D0, HAS160.E0 };
		HAS160.processBlock(temp, data);

		byte[] hash = new byte[temp.length * 4];

		for (int i = 0; i < temp.length; i++) {
			int block = temp[i];

			for (int j = 0; j < 4; j++) {
				hash[i * 4 + j] = (byte) (block >>> (24 - j * 8));
			}
		}

		BigInteger r = new BigInteger(1, hash);
		r = r.mod(prime);

		return r;
	}

	private static final String[] strings = {
			"", 
			"", 
			"",
			"",
			"",
			"" 
			};

	/**
	 * Verify Keypair if belongs to KCDSA
	 * 
	 * @param keyPair
	 * @throws KSXRuntimeException
	 */
	void verifyKeyPair(KeyPair keyPair) {
		try {
			byte[] pass = strings[0].getBytes();
			PublicKey puk = keyPair.getPublic();
			PrivateKey prk = keyPair.getPrivate();

			// Signs the bytes of strings[0] with the private key and verifies them with the public
			// key through the provider's Signature named strings[3]; a failed verification means
			// the two keys do not match.
			Signature sig = Signature.getInstance(strings[3], LordaraProvider.NAME);

			sig.initSign(prk);
			sig.update(pass);
			byte[] result = sig.sign();

			sig.initVerify(puk);
			sig.update(pass);

			if (!sig.verify(result)) {
				throw new KSXRuntimeException(strings[2]);
			}
		} catch (KSXRuntimeException e) {
			// Rethrown untouched so the mismatch error is not rewrapped by the generic catch
			// below, which turns every other failure into a KSXRuntimeException with strings[1].
			throw e;
		} catch (Exception e) {
			throw new KSXRuntimeException(strings[1], e);
		}
	}

	@Override
	public KeyPair generateKeyPair() {
		BigInteger x, y;
		
		// The spec-based initialize may store a null random, and a default-constructed generator
		// has none, so one is created lazily here.
		if (random == null) {
			random = new SecureRandom();
		}

		// Lookup failures become IllegalStateException because generateKeyPair cannot throw
		// checked exceptions.
		if (p == null || q == null || g == null || needNewParams) {

			AlgorithmParameterGenerator apg;

			try {
				apg = AlgorithmParameterGenerator.getInstance(strings[4], LordaraProvider.NAME);
			} catch (NoSuchAlgorithmException nsae) {
				throw new IllegalStateException(strings[5]);
			} catch (NoSuchProviderException re) {
				throw new IllegalStateException(strings[5]);
			}

			apg.init(keySize, random);
			try {
				KCDSAParameterSpec kspec = (KCDSAParameterSpec) apg
						.generateParameters().getParameterSpec(
								KCDSAParameterSpec.class);

				p = kspec.getP();
				q = kspec.getQ();
				g = kspec.getG();

			} catch (InvalidParameterSpecException e) {
				throw new RuntimeException(e.getMessage());
			}
		}

		// x is in [1, q-1] with q prime, so x has an inverse mod q for generateY.
		x = generateSecret(random, q);

		y = generateY(g, x, p, q);
		try{
			KCDSAPrivateKeyImpl prk = new KCDSAPrivateKeyImpl(x, y, p, q, g);
			KCDSAPublicKeyImpl puk = new KCDSAPublicKeyImpl(y, p, q, g);

			KeyPair keypair = new KeyPair(puk, prk);
	
			// Every returned pair has passed a sign/verify test; a failure surfaces as
			// KSXRuntimeException instead of a pair.
			verifyKeyPair(keypair);
	
			return keypair;
		}
		catch(InvalidKeyException e){
			throw new RuntimeException(e.getMessage());
		}
	}

	public BigInteger generateY(BigInteger g, BigInteger x, BigInteger p,
			BigInteger q) {
		// KCDSA public value y = g^(x^-1 mod q) mod p; modInverse throws ArithmeticException when
		// x has no inverse mod q.
		return g.modPow(x.modInverse(q), p);
	}

	@Override
	public void initialize(int keysize) {
		this.keySize = keysize;
		this.needNewParams = true;
		this.random = new SecureRandom();
	}

	@Override
	public void initialize(int keysize, SecureRandom random) {
		this.keySize = keysize;
		this.needNewParams = true;
		this.random = random;
	}

	@Override
	public void initialize(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		if (!(params instanceof KCDSAParameterSpec))
			throw new InvalidAlgorithmParameterException();

		// Caller-supplied parameters are reused for every later pair until a size-based initialize
		// sets needNewParams again.
		this.needNewParams = false;

		KCDSAParameterSpec dspec = (KCDSAParameterSpec) params;
		this.p = dspec.getP();
		this.q = dspec.getQ();
		this.g = dspec.getG();
		this.random = random;
	}

}
