/*
 * Derives key bytes from a password and salt by iterated hashing, replacing the parent PBKDF1
 * steps. process() hashes password then salt, rehashes that result iterationCount − 1 more times
 * and keeps the first keyLength bytes. It fills the rest of the output from one more hash of the
 * leftover digest bytes. setMD fixes dkLen and bounds it, and flowFlag is a static switch that the
 * kftc cipher reads and flips.
 */
package com.lordara.vendor.kftc;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.pki.pkcs5.PBEKey;

import java.security.InvalidParameterException;
import java.security.MessageDigest;

public class PBKDF extends com.lordara.pki.pkcs5.PBKDF1
{
	// Control-flow switch: when set, the hashing and wiping loops stop after one pass.
	public static boolean flowFlag;
	private static final String lookupString;
	protected int keyLength = 0;

	// Decodes the XOR-obfuscated string.
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0)
		do {
			int key;
			switch (index % 5) {
			case 0:
				key = 18;
				break;
			case 1:
				key = 122;
				break;
			case 2:
				key = 6;
				break;
			case 3:
				key = 25;
				break;
			default:
				key = 78;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (chars.length > index);
		lookupString = new String(chars).intern();
	}

	public PBKDF(PBEKey mac_key, PBEParameterSpec spec, MessageDigest md, int keyLength)
		throws InvalidParameterException
	{
		super(mac_key, spec, md);

		this.keyLength = keyLength;
	}

	public PBKDF(PBEKey mac_key, PBEParameterSpec spec, MessageDigest md, int dkLen, int keyLength)
		throws InvalidParameterException
	{
		super(mac_key, spec, md, dkLen);

		this.keyLength = keyLength;
	}

	@Override
	public byte[] process()
	{
		boolean flowFlag = PBKDF.flowFlag;
		byte[] lastDigest = null;
		byte[] T = null;
		this.messageDigest.update(this.password);
		this.messageDigest.update(this.salt);

		T = this.messageDigest.digest();

		// When iterationCount is 1 or less, T stays the single hash of password and salt.
		for (int i = 1; i < this.iterationCount; i++) {
			T = this.messageDigest.digest(T);
			if (flowFlag) {
				ASN1Tag.flowToggle = !ASN1Tag.flowToggle;
				break;
			}
		}
		byte[] MD = new byte[this.dkLen];

		System.arraycopy(T, 0, MD, 0, this.keyLength);

		// Example: a 20-byte digest with keyLength 16 leaves a 4-byte tail, and the 20-byte hash
		// of that tail supplies MD[16..31] when dkLen is 32.
		byte[] tmp = new byte[this.messageDigest.getDigestLength() - this.keyLength];
		System.arraycopy(T, this.keyLength, tmp, 0, tmp.length);

		lastDigest = this.messageDigest.digest(tmp);

		System.arraycopy(lastDigest, 0, MD, this.keyLength, this.dkLen - this.keyLength);

		for (int i = 0; i < T.length; i++)
		{
			T[i] = 0;
			if (flowFlag) {
				break;
			}
		}
		// This zeroes the password field itself, so a second process() on the same instance would
		// hash a zeroed password.
		for (int i = 0; i < this.password.length; i++) {
			this.password[i] = 0;
			if (flowFlag) {
				break;
			}
		}
		return MD;
	}

	@Override
	protected void setMD(MessageDigest md)
		throws InvalidParameterException
	{
		this.messageDigest = md;

		// A zero dkLen defaults to one digest length, which always passes the bound below.
		if (this.dkLen == 0) {
			this.dkLen = md.getDigestLength();
			if (!flowFlag) {
				return;
			}
		}
		if (this.dkLen > md.getDigestLength() * 2)
			throw new InvalidParameterException(lookupString);
	}
}
