/*
 * Builds and checks PSS-encoded messages with clones of one MessageDigest. Each MGF1 run and each
 * M' hash starts from a freshly reset clone, so the digest passed in is never updated. encode
 * takes the caller's salt. decode recovers the salt from DB and recomputes H to compare.
 */
package com.lordara.provider.crypto.rsa;

import java.security.MessageDigest;

/**
 * EMSA-PSS encoding and verification (PKCS#1 v2.1, RFC 8017 9.1) with MGF1
 * over the same digest.
 */
public class EMSAPSSCodec {
	private MessageDigest digest;
	private int hLen;

	public EMSAPSSCodec(MessageDigest digest) {
		this.digest = digest;
		this.hLen = digest.getDigestLength();
	}

	/**
	 * clone may throw CloneNotSupportedException, which every public method passes on.
	 */
	private MessageDigest newDigest() throws CloneNotSupportedException {
		MessageDigest md = (MessageDigest) digest.clone();
		md.reset();
		return md;
	}

	private byte[] mgf1(byte[] seed, int maskLen)
			throws CloneNotSupportedException {
		byte[] mask = new byte[maskLen];
		MessageDigest md = newDigest();
		int done = 0;
		// The counter is appended as four big-endian bytes; for example, maskLen 223 with hLen 32
		// runs counters 0 to 6, and the last block gives 31 bytes.
		for (int counter = 0; done < maskLen; counter++) {
			md.update(seed);
			md.update(new byte[] { (byte) (counter >>> 24),
					(byte) (counter >>> 16), (byte) (counter >>> 8),
					(byte) counter });
			byte[] h = md.digest();
			int n = Math.min(h.length, maskLen - done);
			System.arraycopy(h, 0, mask, done, n);
			done += n;
		}
		return mask;
	}

	private byte[] hashPrime(byte[] mHash, byte[] salt)
			throws CloneNotSupportedException {
		MessageDigest md = newDigest();
		// M' = eight zero bytes || mHash || salt.
		md.update(new byte[8]);
		md.update(mHash);
		md.update(salt);
		return md.digest();
	}

	public byte[] encode(byte[] mHash, int emBits, byte[] salt)
			throws CloneNotSupportedException {
		int emLen = (emBits + 7) / 8;
		int sLen = salt.length;
		// There must be room for H, the salt, the 0x01 byte and the trailing 0xbc.
		if (emLen < hLen + sLen + 2)
			throw new IllegalArgumentException("encoding error");
		byte[] h = hashPrime(mHash, salt);
		byte[] db = new byte[emLen - hLen - 1];
		// DB = zero padding || 0x01 || salt, with the salt right-aligned.
		db[db.length - sLen - 1] = 0x01;
		System.arraycopy(salt, 0, db, db.length - sLen, sLen);
		byte[] dbMask = mgf1(h, db.length);
		for (int i = 0; i < db.length; i++)
			db[i] ^= dbMask[i];
		// Clears the leftmost 8*emLen - emBits bits; for example, emBits 2047 gives emLen 256 and
		// the mask 0x7f.
		db[0] &= (byte) (0xff >>> (8 * emLen - emBits));
		byte[] em = new byte[emLen];
		System.arraycopy(db, 0, em, 0, db.length);
		System.arraycopy(h, 0, em, db.length, hLen);
		em[emLen - 1] = (byte) 0xbc;
		return em;
	}

	public boolean decode(byte[] mHash, byte[] em, int emBits, int sLen)
			throws CloneNotSupportedException {
		int emLen = (emBits + 7) / 8;
		if (em.length != emLen || emLen < hLen + sLen + 2)
			return false;
		if (em[emLen - 1] != (byte) 0xbc)
			return false;
		int dbLen = emLen - hLen - 1;
		byte[] db = new byte[dbLen];
		byte[] h = new byte[hLen];
		System.arraycopy(em, 0, db, 0, dbLen);
		System.arraycopy(em, dbLen, h, 0, hLen);
		// The top bits must already be zero in the masked form, and this is checked before
		// unmasking.
		int topMask = 0xff & ~(0xff >>> (8 * emLen - emBits));
		if ((db[0] & topMask) != 0)
			return false;
		byte[] dbMask = mgf1(h, dbLen);
		for (int i = 0; i < dbLen; i++)
			db[i] ^= dbMask[i];
		db[0] &= (byte) (0xff >>> (8 * emLen - emBits));
		// Every byte before the 0x01 separator must be zero, and the separator must sit exactly
		// sLen + 1 bytes from the end of DB.
		for (int i = 0; i < dbLen - sLen - 1; i++)
			if (db[i] != 0)
				return false;
		if (db[dbLen - sLen - 1] != 0x01)
			return false;
		byte[] salt = new byte[sLen];
		System.arraycopy(db, dbLen - sLen, salt, 0, sLen);
		// H must equal the hash of M' built from the recovered salt.
		return MessageDigest.isEqual(h, hashPrime(mHash, salt));
	}
}
