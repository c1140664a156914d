/*
 * Hashes updates into a digest looked up by name from this provider. At sign or verify time it
 * encodes the hash with EMSAPKCS15Codec into k bytes, where k is the modulus length in bytes.
 * Signing applies the private exponent to that block. Verifying applies the public exponent to the
 * signature and compares the result with a fresh encoding of the hash, so the recovered block is
 * never parsed.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * RSASSA-PKCS1-v1_5 signature (PKCS#1 v2.1, 8.2) with the EMSA-PKCS1-v1_5
 * encoding of EMSAPKCS15Codec.
 */
public class RSAPKCS1v15Signature extends Signature {
	public static boolean controlFlag = false;
	public static boolean flipFlag = false;

	private MessageDigest digest;
	private EMSAPKCS15Codec codec;
	private RSAPrivateKey privateKey;
	private RSAPublicKey publicKey;

	public RSAPKCS1v15Signature(String digestAlg)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		super(digestAlg + "withRSA");
		this.digest = MessageDigest.getInstance(digestAlg, LordaraProvider.NAME);
		this.codec = new EMSAPKCS15Codec(this.digest);
	}

	/**
	 * Writes x as exactly len big-endian bytes. toByteArray may add a leading sign byte, for
	 * example 257 bytes for a 2048-bit value with its top bit set, and then only the low len bytes
	 * are kept. A shorter array is left-padded with zeros.
	 */
	static byte[] I2OSP(BigInteger x, int len) {
		byte[] b = x.toByteArray();
		if (b.length == len)
			return b;
		byte[] r = new byte[len];
		if (b.length > len)
			System.arraycopy(b, b.length - len, r, 0, len);
		else
			System.arraycopy(b, 0, r, len - b.length, b.length);
		return r;
	}

	protected Object _engineGetParameter(String param)
			throws InvalidParameterException {
		throw new InvalidParameterException(param);
	}

	protected void _engineInitSign(PrivateKey key) throws InvalidKeyException {
		if (!(key instanceof RSAPrivateKey))
			throw new InvalidKeyException();
		privateKey = (RSAPrivateKey) key;
		// The reset drops any data hashed before this init.
		digest.reset();
	}

	protected void _engineInitVerify(PublicKey key) throws InvalidKeyException {
		if (!(key instanceof RSAPublicKey))
			throw new InvalidKeyException();
		publicKey = (RSAPublicKey) key;
		digest.reset();
	}

	/**
	 * String parameters are accepted and ignored.
	 */
	protected void _engineSetParameter(String param, Object value)
			throws InvalidParameterException {
	}

	protected byte[] _engineSign() throws SignatureException {
		BigInteger n = privateKey.getModulus();
		int k = (n.bitLength() + 7) / 8;
		byte[] em;
		try {
			// digest() also resets the digest for the next message; an encoding that does not fit
			// k bytes becomes a SignatureException.
			em = codec.encode(digest.digest(), k);
		} catch (IllegalArgumentException e) {
			throw new SignatureException(e.getMessage());
		}
		BigInteger s = new BigInteger(1, em).modPow(
				privateKey.getPrivateExponent(), n);
		return I2OSP(s, k);
	}

	protected void _engineUpdate(byte b) throws SignatureException {
		digest.update(b);
	}

	protected void _engineUpdate(byte[] b, int off, int len)
			throws SignatureException {
		digest.update(b, off, len);
	}

	protected boolean _engineVerify(byte[] sigBytes) throws SignatureException {
		BigInteger n = publicKey.getModulus();
		int k = (n.bitLength() + 7) / 8;
		// The hash is taken before the length checks, so the digest is reset on every path.
		byte[] mHash = digest.digest();
		if (sigBytes.length != k)
			return false;
		BigInteger s = new BigInteger(1, sigBytes);
		// A value not below n cannot come out of the RSA operation and is rejected.
		if (s.compareTo(n) >= 0)
			return false;
		byte[] em = I2OSP(s.modPow(publicKey.getPublicExponent(), n), k);
		try {
			return MessageDigest.isEqual(em, codec.encode(mHash, k));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
