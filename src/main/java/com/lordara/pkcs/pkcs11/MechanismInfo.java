/*
 * Copies the minimum and maximum key size and the flag bits out of a CK_MECHANISM_INFO and prints
 * them as text.
 */
package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_MECHANISM_INFO;

/**
 * Key size range and capability flags of one mechanism on a token.
 */
public class MechanismInfo implements PKCS11Constants
{
	private long minKeySize;
	private long maxKeySize;
	private long flags;

	public MechanismInfo(CK_MECHANISM_INFO ck)
	{
		minKeySize = ck.ulMinKeySize;
		maxKeySize = ck.ulMaxKeySize;
		flags = ck.flags;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Key Size : ").append(minKeySize).append(" - ").append(maxKeySize).append('\n');
		buf.append("Flags : 0x").append(Long.toString(flags, 16));
		// f and n are parallel: each set bit in flags adds the name at the same index, in this
		// order, so sign and verify bits give " sign verify"; other bits show only in the hex
		// value.
		long[] f = { CKF_ENCRYPT, CKF_DECRYPT, CKF_DIGEST, CKF_SIGN, CKF_SIGN_RECOVER, CKF_VERIFY,
			CKF_VERIFY_RECOVER, CKF_GENERATE, CKF_GENERATE_KEY_PAIR, CKF_WRAP, CKF_UNWRAP, CKF_DERIVE };
		String[] n = { "encrypt", "decrypt", "digest", "sign", "sign-recover", "verify",
			"verify-recover", "generate", "generate-key-pair", "wrap", "unwrap", "derive" };
		for (int i = 0; i < f.length; i++) {
			if ((flags & f[i]) != 0)
				buf.append(' ').append(n[i]);
		}
		buf.append('\n');
		return new String(buf);
	}
}
