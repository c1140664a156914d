package com.lordara.pki.pkcs5;

import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.provider.crypto.spec.PBEKeySpec16;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * <PRE>
 * The "PKCS5" secret key factory: turns a password into a PBEKey.
 *
 * A PBEKeySpec16 (the PKCS#12 password) gives the password as a BMPString, two octets per
 * character, most significant first, followed by two zero octets (PKCS#12 Appendix B.1).
 * Any other PBEKeySpec gives the UTF-8 octets of the password, as PBES2 expects.
 * </PRE>
 */
public class PBEKeyFactory extends SecretKeyFactorySpi
{
	protected javax.crypto.SecretKey engineGenerateSecret(KeySpec keySpec)
	throws InvalidKeySpecException
	{
		return engineGenerateSecretX(keySpec);
	}

	protected com.lordara.cryptox.SecretKey engineGenerateSecretX(KeySpec keySpec)
	throws InvalidKeySpecException
	{
		if (keySpec instanceof PBEKeySpec16)
		{
			char[] pw = ((PBEKeySpec16)keySpec).getPassword();
			// Two octets per character plus two zero octets that array initialisation leaves in
			// place. Example: "ab" gives 00 61 00 62 00 00, six bytes.
			byte[] raw = new byte[pw.length * 2 + 2];
			for (int i = 0; i < pw.length; i++)
			{
				raw[i * 2] = (byte)(pw[i] >> 8);
				raw[i * 2 + 1] = (byte)pw[i];
			}
			return new PBEKey(raw);
		}
		if (keySpec instanceof javax.crypto.spec.PBEKeySpec)
		{
			char[] pw = ((javax.crypto.spec.PBEKeySpec)keySpec).getPassword();
			// UTF-8 octets with no terminator, unlike the PKCS#12 form above.
			return new PBEKey(new String(pw).getBytes(StandardCharsets.UTF_8));
		}
		throw new InvalidKeySpecException("PBEKeySpec expected");
	}

	protected javax.crypto.SecretKey engineTranslateKey(javax.crypto.SecretKey key)
	throws InvalidKeyException
	{
		// A PBEKey is returned as it is. Any other key with algorithm "PBE" is rebuilt from its
		// encoded bytes.
		if (key instanceof PBEKey)
			return key;
		if (!"PBE".equals(key.getAlgorithm()))
			throw new InvalidKeyException("PBE key expected");
		return new PBEKey(key.getEncoded());
	}
}
