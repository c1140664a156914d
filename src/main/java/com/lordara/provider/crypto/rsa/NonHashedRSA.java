/*
 * Buffers every update byte as the precomputed digest. It then wraps that digest in a DigestInfo
 * for the algorithm named by the last NonHashedSignatureSpec and pads it into a PKCS#1 v1.5 block
 * as long as the modulus. Signing raises the block to the private exponent. Verifying builds the
 * same block and compares it with the signature raised to the public exponent. Each encode call
 * empties the buffer.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.spec.NonHashedSignatureSpec;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

/**
 * RSA PKCS#1 v1.5 signature over a digest the caller has already computed:
 * the input is the digest itself, and a NonHashedSignatureSpec names the
 * digest algorithm written into the DigestInfo.
 */
public class NonHashedRSA extends Signature {
	private String digestAlgorithm;
	private ByteArrayOutputStream data = new ByteArrayOutputStream();
	private RSAPrivateKey privateKey;
	private RSAPublicKey publicKey;

	public NonHashedRSA() {
		super("RSA");
	}

	/**
	 * Produces 00 01 FF..FF 00 T of length k; for example, k 256 with a 51-byte T puts FF at 2 to
	 * 203, zero at 204 and T from 205.
	 */
	private byte[] encode(int k) throws SignatureException {
		if (digestAlgorithm == null)
			throw new SignatureException("no NonHashedSignatureSpec set");
		byte[] t = new DigestInfo(digestAlgorithm, data.toByteArray()).getEncoded();
		// The buffer is cleared here, before the length check, so even a failing sign leaves the
		// next message starting empty.
		data.reset();
		// k must exceed T's length by at least 11 bytes: two header bytes, eight FF bytes and the
		// zero separator.
		if (t == null || k < t.length + 11)
			throw new SignatureException("DigestInfo does not fit the key");
		byte[] em = new byte[k];
		em[1] = 1;
		for (int i = 2; i < k - t.length - 1; i++)
			em[i] = (byte) 0xff;
		System.arraycopy(t, 0, em, k - t.length, t.length);
		return em;
	}

	protected Object _engineGetParameter(String param)
			throws InvalidParameterException {
		throw new InvalidParameterException(param);
	}

	protected void _engineInitSign(PrivateKey key) throws InvalidKeyException {
		if (!(key instanceof RSAPrivateKey))
			throw new InvalidKeyException();
		privateKey = (RSAPrivateKey) key;
		data.reset();
	}

	protected void _engineInitVerify(PublicKey key) throws InvalidKeyException {
		if (!(key instanceof RSAPublicKey))
			throw new InvalidKeyException();
		publicKey = (RSAPublicKey) key;
		data.reset();
	}

	/**
	 * String parameters are accepted and ignored.
	 */
	protected void _engineSetParameter(String param, Object value)
			throws InvalidParameterException {
	}

	protected void _engineSetParameter(AlgorithmParameterSpec params)
			throws InvalidAlgorithmParameterException {
		// Only a NonHashedSignatureSpec is accepted; its digest name stays set across later inits.
		if (!(params instanceof NonHashedSignatureSpec))
			throw new InvalidAlgorithmParameterException();
		digestAlgorithm = ((NonHashedSignatureSpec) params).getDigestAlgorithm();
	}

	protected byte[] _engineSign() throws SignatureException {
		BigInteger n = privateKey.getModulus();
		int k = (n.bitLength() + 7) / 8;
		BigInteger s = new BigInteger(1, encode(k)).modPow(
				privateKey.getPrivateExponent(), n);
		// I2OSP pads or trims s to exactly k bytes.
		return RSAPKCS1v15Signature.I2OSP(s, k);
	}

	protected void _engineUpdate(byte b) throws SignatureException {
		data.write(b);
	}

	protected void _engineUpdate(byte[] b, int off, int len)
			throws SignatureException {
		data.write(b, off, len);
	}

	protected boolean _engineVerify(byte[] sigBytes) throws SignatureException {
		BigInteger n = publicKey.getModulus();
		int k = (n.bitLength() + 7) / 8;
		// The expected block is built first, which also empties the buffer when the signature is
		// rejected below.
		byte[] expected = encode(k);
		BigInteger s = new BigInteger(1, sigBytes);
		// The signature must be exactly k bytes long and, as a number, below n.
		if (sigBytes.length != k || s.compareTo(n) >= 0)
			return false;
		return MessageDigest.isEqual(expected,
				RSAPKCS1v15Signature.I2OSP(s.modPow(publicKey.getPublicExponent(), n), k));
	}
}
