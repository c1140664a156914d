/*
 * Derives a key with PBKDF2 over an HMAC. process computes each h_len-sized block as the XOR of
 * iterationCount chained MAC outputs keyed by the password, then joins the blocks up to dkLen
 * bytes. Without a Mac argument, the constructors request HMACwithSHA1 from the Lordara provider.
 */
package com.lordara.pki.pkcs5;

import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.mac.HMACKey;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Mac;

/**
 * PBKDF2 defined in PKCS#5 v2.0
 *
 */
public class PBKDF2
extends PBKDF
{
	protected Mac mac = null;

	public PBKDF2(PBEKey password, PBEParameterSpec prp,
			int dkLen)
	throws NoSuchAlgorithmException, NoSuchProviderException
	{
		setSalt(prp.getSalt());
		setIterationCount(prp.getIterationCount());
		setDerivedKeyLength(dkLen);
		setMac(Mac.getInstance("HMACwithSHA1", LordaraProvider.NAME));
		setPassword(password);
	}

	public PBKDF2(PBEKey password, PBEParameterSpec prp,
			Mac mac, int dkLen)
	{
		setSalt(prp.getSalt());
		setIterationCount(prp.getIterationCount());
		setDerivedKeyLength(dkLen);
		setMac(mac);
		setPassword(password);
	}

        public PBKDF2(PBEKey password, javax.crypto.spec.PBEParameterSpec prp,
			Mac mac, int dkLen)
	{
		this(password, (PBEParameterSpec)AutoJCE.toJCEX(prp), mac, dkLen);
	}

        public PBKDF2(PBEKey password, javax.crypto.spec.PBEParameterSpec prp, int dkLen)
	throws NoSuchAlgorithmException, NoSuchProviderException
	{
		this(password, (PBEParameterSpec)AutoJCE.toJCEX(prp), dkLen);
	}

	public void setMac(Mac mac)
	{
		this.mac = mac;
	}

	public byte[] process()
	{
		int i, c, l;

		int h_len = mac.getMacLength();
		
		int r;
		// The block count rounds up: with dkLen 24 and a 20-byte MAC, blocks is 2 and r is 4. A
		// dkLen of 0 gives no blocks and an empty result.
		int blocks = dkLen / h_len;
		if ((r = dkLen % h_len) != 0)
		{
			blocks++;
		}

		byte[] dk = new byte[dkLen];
		byte[] tbuf = new byte[h_len];

		HMACKey hmac_key = new HMACKey(password);

		for (l=0; l<blocks; ++l)
		{
			try
			{
				// The Mac is re-initialised with the password key before each PRF call. The first
				// call of each block MACs the salt followed by the block index.
				mac.init(hmac_key);
			} catch (InvalidKeyException e) {}
			mac.update(salt);

			// big-endian block index INT(l+1)
			byte[] l_array = new byte[4];
			// Encodes l+1 as four big-endian bytes, so the first block uses 00 00 00 01.
			l_array[3] = (byte)(((l+1) & 0xff) >> 0);
			l_array[2] = (byte)(((l+1) & 0xff00) >> 8);
			l_array[1] = (byte)(((l+1) & 0xff0000) >> 16);
			l_array[0] = (byte)(((l+1) & 0xff000000) >> 24);

			byte[] u = mac.doFinal(l_array);

			System.arraycopy(u, 0, tbuf, 0, h_len);
			for (c=1; c<iterationCount; ++c)
			{
				try
				{
					mac.init(hmac_key);
				} catch (InvalidKeyException e) {}
				u = mac.doFinal(u);

				for (i=0; i<h_len; ++i)
				{
					tbuf[i] ^= u[i];
				}
			}

			// Only the final block is cut to r bytes; in the 24-byte example it copies 4 bytes at
			// offset 20.
			if (l+1 == blocks && r != 0)
			{
				System.arraycopy(tbuf, 0, dk, l*h_len, r);
			}
			else
			{
				System.arraycopy(tbuf, 0, dk, l*h_len, h_len);
			}
		}

		return dk;
	}
}
