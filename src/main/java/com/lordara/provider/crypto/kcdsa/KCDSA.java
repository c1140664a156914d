/*
 * Computes KCDSA signatures over a stream of message bytes. Init stores the key values and feeds z
 * into digest, so later updates append the message to it. eValue finishes that hash and feeds z
 * again at once, which leaves digest ready for the next message. wDigest is a second instance of
 * the same algorithm and hashes w on its own, so it never disturbs the running message hash.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.md.HAS160;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;

/**
 * KCDSA (TTAS.KO-12.0001): the public key is y = g^(x^-1 mod q) mod p; a
 * signature is (R, S) with R = h(g^k mod p), E = (R xor h(z || M)) mod q and
 * S = x(k - E) mod q, where z is the lower 512 bits of y. It is encoded as
 * KCDSASignedData.
 */
public class KCDSA extends Signature {
	private MessageDigest digest;
	private MessageDigest wDigest;
	private BigInteger p;
	private BigInteger q;
	private BigInteger g;
	private BigInteger x;
	private BigInteger y;

	public KCDSA(String hash) throws NoSuchAlgorithmException {
		super(hash + "withKCDSA");
		digest = newDigest(hash);
		wDigest = newDigest(hash);
	}

	private static MessageDigest newDigest(String hash)
			throws NoSuchAlgorithmException {
		// HAS160 is built directly; any other name goes through the platform's MessageDigest
		// lookup, which may throw.
		if ("HAS160".equalsIgnoreCase(hash))
			return new HAS160();
		return MessageDigest.getInstance(hash);
	}

	private void setKey(KCDSAParams params, BigInteger y) {
		this.p = params.getP();
		this.q = params.getQ();
		this.g = params.getG();
		this.y = y;
		// The reset drops any half-fed message from an earlier key before z is fed.
		digest.reset();
		digest.update(zValue(y));
	}

	// z: the lower 512 bits (one hash input block) of y
	private static byte[] zValue(BigInteger y) {
		byte[] yb = y.toByteArray();
		byte[] z = new byte[64];
		int n = Math.min(64, yb.length);
		// Right-aligns the last 64 bytes of y's two's-complement form. For example, a 1024-bit y
		// gives 129 bytes with a leading zero, and bytes 65 to 128 are copied. A y shorter than 64
		// bytes is left-padded with zeros.
		System.arraycopy(yb, yb.length - n, z, 64 - n, n);
		return z;
	}

	private byte[] hashOfW(BigInteger w) {
		// w is written as a fixed-length big-endian string as long as p in bytes, for example 256
		// bytes for a 2048-bit p, so leading zero bytes are hashed too.
		int len = (p.bitLength() + 7) / 8;
		byte[] wb = w.toByteArray();
		byte[] buf = new byte[len];
		int n = Math.min(len, wb.length);
		System.arraycopy(wb, wb.length - n, buf, len - n, n);
		wDigest.reset();
		return wDigest.digest(buf);
	}

	private BigInteger eValue(byte[] r) {
		// digest() ends the message hash and resets the digest, so z is fed again at once for the
		// next sign or verify.
		byte[] h = digest.digest();
		digest.update(zValue(y));
		byte[] e = new byte[h.length];
		// r must be at least as long as h; when signing, r comes from wDigest with the same
		// algorithm, and verify checks its length first.
		for (int i = 0; i < h.length; i++)
			e[i] = (byte) (r[i] ^ h[i]);
		return new BigInteger(1, e).mod(q);
	}

	protected Object _engineGetParameter(String param)
			throws InvalidParameterException {
		throw new InvalidParameterException(param);
	}

	protected void _engineInitSign(PrivateKey privateKey)
			throws InvalidKeyException {
		if (!(privateKey instanceof KCDSAPrivateKey))
			throw new InvalidKeyException();
		KCDSAPrivateKey key = (KCDSAPrivateKey) privateKey;
		this.x = key.getX();
		setKey(key.getParams(), key.getY());
	}

	protected void _engineInitVerify(PublicKey publicKey)
			throws InvalidKeyException {
		if (!(publicKey instanceof KCDSAPublicKey))
			throw new InvalidKeyException();
		KCDSAPublicKey key = (KCDSAPublicKey) publicKey;
		this.x = null;
		setKey(key.getParams(), key.getY());
	}

	protected void _engineSetParameter(String param, Object value)
			throws InvalidParameterException {
		throw new InvalidParameterException(param);
	}

	protected byte[] _engineSign() throws SignatureException {
		// Only an init with a private key sets x; a verify init clears it.
		if (x == null)
			throw new SignatureException("not initialized for signing");
		// Uses appRandom when it is set, otherwise a new SecureRandom.
		SecureRandom random = appRandom != null ? appRandom : new SecureRandom();
		BigInteger k;
		do {
			// Rejection sampling: values of up to q's bit length are drawn until 0 < k < q.
			k = new BigInteger(q.bitLength(), random);
		} while (k.signum() <= 0 || k.compareTo(q) >= 0);
		byte[] r = hashOfW(g.modPow(k, p));
		BigInteger e = eValue(r);
		// BigInteger.mod never returns a negative value, so k < E still gives S in [0, q).
		BigInteger s = x.multiply(k.subtract(e)).mod(q);
		try {
			return new KCDSASignedData(r, s).getEncoded();
		} catch (Exception ex) {
			throw new SignatureException(ex.toString());
		}
	}

	protected void _engineUpdate(byte b) throws SignatureException {
		digest.update(b);
	}

	protected void _engineUpdate(byte[] b, int off, int len)
			throws SignatureException {
		digest.update(b, off, len);
	}

	protected boolean _engineVerify(byte[] sigBytes) throws SignatureException {
		KCDSASignedData sig;
		try {
			sig = new KCDSASignedData(sigBytes);
		} catch (Exception ex) {
			throw new SignatureException(ex.toString());
		}
		byte[] r = sig.getR();
		BigInteger s = sig.getS();
		// A wrong-length R fails, but eValue still runs on a zero block so that digest is finished
		// and fed z again, as on every other path.
		if (r == null || r.length != digest.getDigestLength()) {
			eValue(new byte[digest.getDigestLength()]);
			return false;
		}
		// E is computed before the range check on S for the same reason: the digest is reset
		// whether or not S is accepted.
		BigInteger e = eValue(r);
		if (s.signum() <= 0 || s.compareTo(q) >= 0)
			return false;
		// w = y^S * g^E mod p; since y = g^(x^-1), a valid S = x(k - E) gives y^S = g^(k - E), so
		// w = g^k mod p and its hash equals R.
		BigInteger w = y.modPow(s, p).multiply(g.modPow(e, p)).mod(p);
		return MessageDigest.isEqual(r, hashOfW(w));
	}
}
