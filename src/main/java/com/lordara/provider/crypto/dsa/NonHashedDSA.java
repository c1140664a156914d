/*
 * Implements DSA signing and verification as a Signature engine over raw message bytes. The bytes
 * passed to update are gathered and read as one unsigned integer m, which takes the place of a
 * hash. Initialising with a DSA key loads x or y plus p, q and g and discards any gathered
 * message. Signing draws a random k below q and emits r and s DER-encoded through DSASignedData,
 * and verifying decodes them and applies the DSA check. The message buffer is cleared when
 * consumed, and the SecureRandom chosen on first use is kept for later signatures.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.pki.asn1.ASN1Tag;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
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


public class NonHashedDSA extends Signature {

	private BigInteger   prime;
	private BigInteger   subprime;
	private BigInteger   generator;
	private BigInteger   publicValue;
	private BigInteger   privateValue;
	private SecureRandom random;
	/**
	 * Bytes gathered by engineUpdate; null means nothing is pending, and messageAsInteger resets
	 * it after reading.
	 */
	private byte[]       message = null;
	/**
	 * Caller-supplied source from engineInitSign, adopted by getRandom only while random is still
	 * unset.
	 */
	private SecureRandom userRandom;

	public NonHashedDSA() throws NoSuchAlgorithmException {
		super(strings[8]);
	}

	/**
	 * Draws k by rejection: it fills as many bytes as q's bit length needs, reads them as a
	 * non-negative integer and retries while the result is not below q. Example: a 160-bit q gives
	 * (160 + 7) / 8 = 20 bytes per attempt, each yielding a value under 2^160.
	 */
	private BigInteger randomK(BigInteger q) {
      		byte[] tmp = new byte[(q.bitLength() + 7) / 8];
      		SecureRandom rng = getRandom();
      		BigInteger rk;
		do {
			rng.nextBytes( tmp );
			rk  = new BigInteger(1, tmp);
		} while (rk.compareTo(q) != -1 || rk.compareTo(new BigInteger("")) == 0 );
      		return rk;
      	}

	private BigInteger multiplyMod(BigInteger g, BigInteger k, BigInteger p) {

      		return g.multiply( k ).mod( p );
	}

	/**
	 * Computes (g^a mod k) mod p; signing passes the prime as k and the subprime as p, giving r =
	 * (g^k mod p) mod q.
	 */
	private BigInteger modPowMod(BigInteger g, BigInteger a, BigInteger k, BigInteger p) {
      		return g.modPow(a, k).mod( p );
	}

	/**
	 * Gives s = (m + x*r) * k^-1 mod q, the DSA signing equation; modInverse throws
	 * ArithmeticException if k has no inverse modulo q.
	 */
	private BigInteger computeS(BigInteger k, BigInteger m, BigInteger a,
				    BigInteger r, BigInteger q) {
      		return m.add( a.multiply( r ) ).multiply( k.modInverse(q) ).mod( q );
	}

	/**
	 * Gives v = ((g^u1 * y^u2) mod p) mod q; engineVerify accepts the signature when v equals r.
	 */
	private BigInteger computeV(BigInteger g, BigInteger u1, BigInteger t,
				    BigInteger u2, BigInteger p, BigInteger q) {
      		return g.modPow(u1, p).multiply( t.modPow(u2, p) ).mod(p).mod(q);
	}

	/**
	 * Dropping the pending message means bytes fed before a new init are never signed or verified
	 * under the new key.
	 */
	private void setParams(DSAParams dsaparams) {
		this.message = null;
		loadParams(dsaparams);
	}

	private boolean isEqual(BigInteger x, BigInteger y) {
		return y.compareTo(x) == 0;
	}

	private BigInteger messageAsInteger() {
		BigInteger m = new BigInteger(1, message);
		this.message = null;
		return m;
	}

	private BigInteger invertMod(BigInteger x, BigInteger p) {
		return x.modInverse(p);
	}
    
	private void loadParams(DSAParams params) {
		this.prime = params.getP();
		this.subprime = params.getQ();
		this.generator = params.getG();
	}

	/**
	 * Chooses the source once and caches it: the caller's SecureRandom if one was given and
	 * debugMode is off, otherwise a new SecureRandom. Because random is never reset, a generator
	 * passed to a later initSign has no effect once a signature has drawn k.
	 */
	private SecureRandom getRandom() {
		if (random == null) {
			if ( this.userRandom != null && !DSASignedData.debugMode ) {
				random = this.userRandom;
			} else {
				random = new SecureRandom();
			}
		}
		return random;
	}

	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	protected Object engineGetParameter(String param)  throws InvalidParameterException {
		throw new InvalidParameterException(strings[1]);
	}

	protected void engineInitSign(PrivateKey privatekey) throws InvalidKeyException {
		if (!(privatekey instanceof DSAPrivateKey)) {
			throw new InvalidKeyException(strings[7] + privatekey);
		}
		DSAPrivateKey dsaprivatekey = (DSAPrivateKey)privatekey;
		privateValue = dsaprivatekey.getX();
		setParams(dsaprivatekey.getParams());
	}

	protected void engineInitSign(PrivateKey privatekey, SecureRandom random) throws InvalidKeyException {
		engineInitSign(privatekey);
		// Assigned after the key is accepted, so a rejected key throws before this line and leaves
		// the previous userRandom in place.
		userRandom = random;
	}

	protected void engineInitVerify(PublicKey publickey) throws InvalidKeyException {
		if (!(publickey instanceof DSAPublicKey)) {
			throw new InvalidKeyException(strings[0] + publickey);
		}
		DSAPublicKey dsapublickey = (DSAPublicKey)publickey;
		publicValue = dsapublickey.getY();
		setParams(dsapublickey.getParams());
	}

	protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
		throw new InvalidParameterException(strings[1]);
	}

	/**
	 * Accepts only a spec that also implements DSAParams, replacing p, q and g without touching x,
	 * y or the pending message. With debugMode on, it loads them and then still throws.
	 */
	protected void engineSetParameter(AlgorithmParameterSpec algorithmparameterspec)  throws InvalidAlgorithmParameterException {
		if (algorithmparameterspec instanceof DSAParams) {
			loadParams((DSAParams)algorithmparameterspec);
			if (!DSASignedData.debugMode) {
				return;
			}
		}
		throw new InvalidAlgorithmParameterException();
	}

	/**
	 * Computes r and s as in engineSign and checks the room left in outbuf after offset against
	 * the combined two's-complement lengths of r and s. It then copies the DER encoding in at
	 * offset and returns its length. Any failure while encoding or copying becomes a
	 * SignatureException.
	 */
	protected int engineSign(byte[] outbuf, int offset, int len) throws SignatureException {

		boolean bool = DSASignedData.debugMode;
		BigInteger m = messageAsInteger();
		BigInteger k = randomK(this.subprime);
		BigInteger r = modPowMod(this.generator, k, this.prime, this.subprime);
		BigInteger s = computeS(k, m, this.privateValue, r, this.subprime);
		int currentsize;
    		byte[] r1 = r.toByteArray();
    		byte[] s1 = s.toByteArray();
		if ((r1.length+s1.length) > (outbuf.length-offset)) {
			throw new SignatureException(strings[4]);
		}

		if ( outbuf == null) {
    			throw new SignatureException(strings[5]);
		} else {
			try {
				DSASignedData ds = new DSASignedData(r, s);
				byte[] signature = ds.getEncoded();
				System.arraycopy(signature, 0, outbuf, offset, signature.length);
				currentsize = signature.length;
	  		} catch (Exception e) {
	    			throw new SignatureException(strings[6]);
	  		}
		}
        
		// Reads the flag captured at entry, so each debug-mode call flips the global
		// ASN1Tag.debugFlag and successive signatures alternate its value.
		if ( bool == true ) {
			ASN1Tag.debugFlag = !ASN1Tag.debugFlag;
		}

		return currentsize;
	}
    
	/**
	 * Takes the same steps as the buffer form but returns the encoding itself; any failure is
	 * rewrapped as a SignatureException built from its toString.
	 */
	protected byte[] engineSign() throws SignatureException {
	try {
		BigInteger m = messageAsInteger();
		BigInteger k = randomK(this.subprime);
		BigInteger r = modPowMod(generator, k, prime, this.subprime);
		BigInteger s = computeS(k, m, this.privateValue, r, this.subprime);
		DSASignedData ds = new DSASignedData(r, s);
	  	return ds.getEncoded();
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	/**
	 * Single-byte updates are refused, so callers must use the array form.
	 */
	protected void engineUpdate(byte bytes) throws SignatureException {
		throw new SignatureException(strings[2]);
	}

	/**
	 * Appends by reallocating: each call copies all prior bytes into a new array of length prior +
	 * len before adding the new range.
	 */
	protected void engineUpdate(byte[] bytes, int offset, int len) throws SignatureException {
		byte[] prior = this.message == null ? new byte[0] : this.message;
		this.message = new byte[prior.length + len];
		System.arraycopy(prior, 0, this.message, 0, prior.length);
		System.arraycopy(bytes, offset, this.message, prior.length, len);
	}

	/**
	 * Decodes r and s and rejects any value outside 1..q-1 before touching the message. It then
	 * computes w = s^-1 mod q, u1 = m*w mod q and u2 = r*w mod q, and compares v with r. A false
	 * result from the range check leaves the gathered message pending, while the full path
	 * consumes it.
	 */
	protected boolean engineVerify(byte[] bytes) throws SignatureException {

	    	BigInteger v;
	    	BigInteger u1;
	    	BigInteger u2;
	    	BigInteger w;
		BigInteger r;
		BigInteger s;
    		try {
      			DSASignedData ds = new DSASignedData(bytes);
      			r = ds.getR();
      			s = ds.getS();
    		} catch (Exception e) {
      			// Any decoding failure, including malformed DER, becomes a SignatureException
      			// rather than a false result.
      			throw new SignatureException(strings[3]);
    		}

    		if (r.signum() <= 0 || r.compareTo(this.subprime) >= 0
    				|| s.signum() <= 0 || s.compareTo(this.subprime) >= 0) {
    			return false;
    		}

    		BigInteger m = messageAsInteger();
    		w  = invertMod(s, this.subprime);
    		u1 = multiplyMod(m, w, this.subprime);
    		u2 = multiplyMod(r, w, this.subprime);
    		v  = computeV(this.generator, u1, this.publicValue, u2, this.prime, this.subprime);
    		return isEqual(r, v);
	}

	private final static String[] strings;

	// XOR-decodes the string constants with a five-value key cycle.
	static {
		String[] encodedStrings = { "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encodedStrings.length];
		for (int index = 0; index < encodedStrings.length; index++) {
			char[] chars = encodedStrings[index].toCharArray();
			int pos = 0;
			while (pos < chars.length) {
				int key;
				switch (pos % 5) {
				case 0: key = 61; break;
				case 1: key = 31; break;
				case 2: key = 61; break;
				case 3: key = 53; break;
				default: key = 125; break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
				pos++;
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
}
