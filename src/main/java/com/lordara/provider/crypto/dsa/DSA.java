/*
 * Implements DSA signing and verification as a java.security Signature engine. An init call stores
 * the key value (x or y) and the p, q and g parameters and resets the digest. Update calls feed
 * message bytes into a MessageDigest for the named hash, and sign or verify then hashes everything
 * fed and runs the DSA arithmetic on the stored values. r and s travel inside DSASignedData, which
 * encodes them when signing and parses them when verifying. An init must come before update, sign
 * or verify, since those read fields that only init sets.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

/**
 * DSA main class.
 * DSA algorithm signing, verify, sign, verify class
 */

public class DSA extends Signature 
{
	/**
	 * Exception texts and the algorithm-name suffix, indexed by the constructor and engine
	 * methods; the static block fills all nine slots once, at class load.
	 */
	private static final String messages[] = new String[9];
	
	static {
		String tmpArray[] = messages;
		// Each call fills the slot given by its last argument, so every index read later must have
		// a call here.
		intern("", tmpArray, 0);
		intern("", tmpArray, 1);
		intern("", tmpArray, 2);
		intern("", tmpArray, 3);
		intern("", tmpArray, 4);
		intern("", tmpArray, 5);
		intern("", tmpArray, 6);
		intern("", tmpArray, 7);
		intern("", tmpArray, 8);
	}

	// Decodes a message by XORing each character with a repeating five-value key.
	static void intern(String tmp, String array[], int idx) {
		// toCharArray returns a new array, so XORing in place leaves the argument string
		// unchanged.
		char arr[] = tmp.toCharArray(); 
		int start = 0;

		boolean bool = arr.length > 0;
		while (true) {
			if (bool) {
				// The constant depends on the position modulo 5; for example, index 7 gives 7 % 5
				// = 2 and takes the third case.
				int p5 = start % 5;
				switch(p5) {
					case 0:
						arr[start] ^= 56;
						break;
					case 1:
						arr[start] ^= 77;
						break;
					case 2:
						arr[start] ^= 92;
						break;
					case 3:
						arr[start] ^= 119;
						break;
					default:
						arr[start] ^= 103;
				}
					start++;
			}
			else
			{
				// intern() returns the pooled instance, so equal results share one String object.
				String tmp0 = new String(arr).intern();
				array[idx] = tmp0;
				break;
			}

			// After the last index, start equals arr.length, so the next pass takes the else
			// branch, stores the result and leaves the loop.
			if (arr.length <= start)
				bool = false;
			else
				bool = true;
		}
	}

    private byte[] extraData;

    /**
     * A hashing algorithm to hash data.
     */
    private MessageDigest digest;

    /**
     * public parameter
     */
    private BigInteger p;

    /**
     * public parameter
     */
    private BigInteger q;

    /**
     * public parameter
     */
    private BigInteger g;

    /**
     * private key(x)
     */
    private BigInteger x;

    /**
     * public key(y)
     */
    private BigInteger y;

    /**
     * Random instance to generate k (private parameter)
     */
    private SecureRandom random;

    /**
     * User specified random class
     */
    private SecureRandom userRandom;
    
    /**
     * Hash algorithm name
     */
    protected String hashAlgorithm;

    public DSA(String algo) throws NoSuchAlgorithmException 
    {
        // The engine's registered name is the hash name plus the suffix in messages[7], while
        // hashAlgorithm keeps the bare hash name.
        super(algo + messages[7]);
        hashAlgorithm = algo;
        try 
        {
            // The digest must come from LordaraProvider; any failure is rethrown as an unchecked
            // RuntimeException, not as NoSuchAlgorithmException.
            digest = MessageDigest.getInstance(algo,LordaraProvider.NAME);
        } 
        catch (Exception e) 
        {
            throw new RuntimeException(algo + messages[6]);
        }
        // While extraData is null, initDigest feeds no prefix bytes into the digest.
        extraData = null;
    }
    
    /**
     * Generate the random number 'k' 
	 *
     * Draws as many random bytes as q has until the value is below q and not zero.
     */
    private BigInteger generateK(BigInteger q) 
    {
        // The buffer holds q's bit length rounded up to whole bytes; for example, a 160-bit q
        // gives (160 + 7) / 8 = 20 bytes.
        byte random_bytes[] = new byte[(q.bitLength() + 7) / 8];
		SecureRandom random = getRandom();

        BigInteger k;

        // Rejection sampling: a rejected candidate is discarded, fresh bytes are drawn, and the
        // loop repeats until a value is accepted.
        while (true) 
        {
            random.nextBytes(random_bytes);
            // Signum 1 reads the bytes as unsigned, so k is never negative.
            k = new BigInteger(1, random_bytes);
            if (k.compareTo(q) != -1 || k.compareTo(new BigInteger("")) == 0) 
            {
            } 
            else 
            {
                break;
            }
        }
        return k;
    }
    /**
     * Multiply a and b and take a M module
     */
    private BigInteger multiplyMod(BigInteger a, BigInteger b, BigInteger m) 
    {
        return (a.multiply(b)).mod(m);
    }

    /*
     * Modulus Exponent
     * x = (g^k % p) % q
     */
    private BigInteger modPowMod(BigInteger g, BigInteger k, BigInteger p,
            BigInteger q) 
    {
        // r = (g^k mod p) mod q; modPow keeps intermediate values below p.
        return (g.modPow(k, p)).mod(q);
    }

    /*
     * ((hash + r * x) *(1/k))%q
     */
    private BigInteger computeS(BigInteger k, BigInteger hash, BigInteger x,
            BigInteger r, BigInteger q) 
    {

        BigInteger term = (hash.add(x.multiply(r)));
        // modInverse throws ArithmeticException if k has no inverse modulo q.
        BigInteger inv = k.modInverse(q);

        BigInteger s = ((inv.multiply(term)).mod(q));

        return s;
    }

    private BigInteger combineVerify(BigInteger g, BigInteger s1, BigInteger y,
            BigInteger s2, BigInteger p, BigInteger q) 
    {
        // Each power is already below p, and the product is reduced mod p and then mod q, giving v
        // = ((g^u1 * y^u2) mod p) mod q.
        BigInteger v1 = (g.modPow(s1, p)).multiply(y.modPow(s2, p));
        return (v1.mod(p)).mod(q);
    }

    private void initDigest(DSAParams params) 
    {
    
        // The reset discards bytes fed before this init, so every init starts a fresh hash.
        digest.reset();
        loadParams(params);
        if (extraData != null)
            digest.update(extraData);
    }

    private boolean matches(BigInteger v, BigInteger r) 
    {
        
        if (v.compareTo(r) == 0) 
            return true;
        else 
        	return false;
    }

    private BigInteger hashValue() 
    {
        
    	// digest() also resets the digest, so the next message can be fed without another init;
    	// the hash is read as an unsigned integer.
    	return new BigInteger(1, digest.digest());
    }

    private BigInteger invMod(BigInteger search, BigInteger m) 
    {
        return search.modInverse(m);
    }

    /**
     * Load DSA public/private parameter into local BigInteger.
     */
    private void loadParams(DSAParams params) 
    {
        // These fields are overwritten by each init and by engineSetParameter, so the last call
        // decides the parameters.
        p = params.getP();
        q = params.getQ();
        g = params.getG();
    }

    private SecureRandom getRandom() 
    {
        // The generator is picked once and cached, so a generator passed to a later initSign is
        // ignored after the first signature.
        if (random == null) 
        {
            if (userRandom != null) 
            {
                random = userRandom;
                // When DSASignedData.debugMode is set, the caller's generator is not kept and a
                // new SecureRandom replaces it.
                if (!DSASignedData.debugMode)
                    return random;
            }
            random = new SecureRandom();
        }
        return random;
    }

    // Abstract Methods implementation
    /**
     * Does NOT permit clone operation.
     * Thus this method call always causes CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException 
    {
        throw new CloneNotSupportedException();
    }

    @Override
    protected Object engineGetParameter(String param) throws InvalidParameterException
    {
            // No parameter name is supported; every call throws.
            throw new InvalidParameterException(messages[8]);
    }

    @Override
    protected void engineInitSign(PrivateKey key) throws InvalidKeyException 
    {
        if (!(key instanceof DSAPrivateKey)) 
        {
            // Only DSAPrivateKey is accepted, because signing needs x and the key's DSAParams.
            throw new InvalidKeyException(messages[1] + key);
        }
        DSAPrivateKey pri = (DSAPrivateKey) key;
        x = pri.getX();
        initDigest(pri.getParams());
    }

    @Override
    protected void engineInitSign(PrivateKey key, SecureRandom random)
            throws InvalidKeyException 
    {
        engineInitSign(key);
        // userRandom is stored after the key is loaded, and getRandom reads it only if no
        // generator is cached yet.
        userRandom = random;
    }

    @Override
    protected void engineInitVerify(PublicKey key) throws InvalidKeyException 
    {
        if (!(key instanceof DSAPublicKey)) 
        {
            throw new InvalidKeyException(messages[0] + key);
        }
        DSAPublicKey pub = (DSAPublicKey) key;
        y = pub.getY();
        // Verification needs y and the same p, q and g the signer used.
        initDigest(pub.getParams());
    }

    @Override
    protected void engineSetParameter(String param, Object value)
            throws InvalidParameterException 
    {
        throw new InvalidParameterException(messages[8]);
    }

    @Override
    protected void engineSetParameter(AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException 
    {
        // A DSAParams spec replaces the p, q and g taken from the key; in debug mode it still
        // throws after loading them.
        if (params instanceof DSAParams) 
        {
            loadParams((DSAParams) params);
            if (!DSASignedData.debugMode)
            	return;
        }
        throw new InvalidAlgorithmParameterException();
    }

    @Override
    protected int engineSign(byte[] signed, int offset, int length)
            throws SignatureException 
    {
        // The debug flag is read on entry, so the toggle below flips from that value.
        boolean			bool = DSASignedData.debugMode;

		// H(M)
        BigInteger		hash = hashValue();

		// generate number k, 0<k<q 
        BigInteger 		k = generateK(q);

        BigInteger 		r = modPowMod(g, k, p, q);

		// s = (k^(-1) * (H(M)+x*r))mod q. 
        BigInteger 		s = computeS(k, hash, x, r, q);

		// r산출
        byte[] 			r_b = r.toByteArray();
        
        // s산출
		byte[] 			s_b = s.toByteArray();
        
		// r+s구성
		byte[] 			sig = null;
		int				sig_len;
        
		// sig_len first holds the byte lengths of r and s for the space check; after the copy it
		// becomes the encoded length that is returned.
		sig_len = r_b.length + s_b.length; 

		if (sig_len > (signed.length - offset)) {
		    throw new SignatureException(messages[4]);
		}

		if (signed == null)
		{
		    throw new SignatureException(messages[3]);
		}

		try
		{
			// Any failure while encoding or copying is reported as a SignatureException built from
			// messages[2].
			sig = new DSASignedData(r, s).getEncoded();

			System.arraycopy(sig, 0, signed, offset, sig.length);

			sig_len = sig.length;
        }
		catch (Exception e)
		{
		    throw new SignatureException(messages[2]);
		}

		// Flip the debug mode when the toggle is set.
		if (ASN1Tag.debugToggle) {
			DSASignedData.debugMode = !bool;
		}
		
		// Returns the number of bytes written into signed, starting at offset.
		return sig_len;
    }

    @Override
    protected byte[] engineSign() throws SignatureException 
    {
        try 
        {
            // Same computation as the buffer form, but it returns the encoding as a new array and
            // wraps any failure using the exception's toString.
            BigInteger hash = hashValue();
            BigInteger k = generateK(q);
            BigInteger r = modPowMod(g, k, p, q);
            BigInteger s = computeS(k, hash, x, r, q);
            DSASignedData signedData = new DSASignedData(r, s);
            byte[] sig = signedData.getEncoded();

            return sig;
        } 
        catch (Exception e) 
        {
            throw new SignatureException(e.toString());
        }
    }

    @Override
    protected void engineUpdate(byte b) throws SignatureException 
    {
        try 
        {
            // Message bytes go straight into the digest; digest errors become SignatureException.
            digest.update(b);
        } 
        catch (Exception e) 
        {
            throw new SignatureException(e.toString());
        }
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len)
            throws SignatureException 
    {
        try 
        {
            digest.update(b, off, len);
        }
        catch (Exception e) 
        {
            throw new SignatureException(e.toString());
        }
    }

    @Override
    protected boolean engineVerify(byte[] b) throws SignatureException 
    {
        BigInteger r, s;
        try 
        {
            // Any failure to parse the encoded r and s becomes a SignatureException built from
            // messages[5].
            DSASignedData signedData = new DSASignedData(b);
            r = signedData.getR();
            s = signedData.getS();
        } 
        catch (Exception e) 
        {
            throw new SignatureException(messages[5]);
        }
        
        // r and s must both lie strictly between 0 and q; the digest is reset here because the
        // hashValue call, which would reset it, is skipped.
        if (r.signum() <= 0 || r.compareTo(q) >= 0
                || s.signum() <= 0 || s.compareTo(q) >= 0)
        {
            digest.reset();
            return false;
        }
        
        BigInteger h = hashValue();
        // Standard DSA check: w = s^-1 mod q, u1 = H·w mod q, u2 = r·w mod q, then v is compared
        // with r.
        BigInteger xp = invMod(s, q);
        BigInteger u1 = multiplyMod(h, xp, q);
        BigInteger u2 = multiplyMod(r, xp, q);
        BigInteger v = combineVerify(g, u1, y, u2, p, q);
        return matches(r, v);
    }
}
