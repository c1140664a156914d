/*
 * Turns a password into a SEED-CBC key and IV, then hands both to the parent cipher's init. Only
 * the AlgorithmParameterSpec form of engineInit works, and the other two forms always throw. The
 * spec goes through AutoJCE.toJCEX and the kftc PBKDF to yield 32 bytes, which are split into key
 * and IV. Padding is set before the parent init runs. PBKDF.flowFlag is read at entry and may be
 * flipped at the end when ASN1Tag.flowToggle is set, so the two classes share static state.
 */
package com.lordara.vendor.kftc;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.cipher.SeedKey;
import com.lordara.pki.pkcs5.PBEKey;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.NoSuchPaddingException;

public class PBEWithSHA1AndSeedcbc extends com.lordara.provider.crypto.cipher.Seedcbc
{
	/**
	 * Table indices by use: 0 is the padding name, 1 the digest name, and 2 to 5 the exception
	 * messages.
	 */
	private static final String[] lookupStrings;

	// Decodes the XOR-obfuscated string table.
	static {
		String[] encoded = { "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int index = 0;
			if (chars.length > 0)
			do {
				int key;
				switch (index % 5) {
				case 0:
					key = 16;
					break;
				case 1:
					key = 6;
					break;
				case 2:
					key = 17;
					break;
				case 3:
					key = 127;
					break;
				default:
					key = 83;
					break;
				}
				chars[index] = (char) (chars[index] ^ key);
				index++;
			} while (chars.length > index);
			decoded[n] = new String(chars).intern();
		}
		lookupStrings = decoded;
	}

	public PBEWithSHA1AndSeedcbc()
		throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
	{
	}

	@Override
	public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// AlgorithmParameters are not accepted here, so callers must pass a PBEParameterSpec
		// through the spec overload.
		throw new InvalidAlgorithmParameterException(lookupStrings[5]);
	}

	@Override
	public void engineInit(int opmode, Key key, SecureRandom random)
		throws InvalidKeyException
	{
		throw new InvalidKeyException(lookupStrings[5]);
	}

	@Override
	public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// The flag is captured before derivation, and the final toggle sets PBKDF.flowFlag to the
		// opposite of this captured value, not of its current value.
		boolean flowFlag = PBKDF.flowFlag;
		if (params == null) {
			throw new InvalidAlgorithmParameterException(lookupStrings[3]);
		}

		byte[] dk = new byte[16];
		byte[] iv = new byte[16];
		PBEParameterSpec pbeSpec = (PBEParameterSpec)AutoJCE.toJCEX(params);
		try
		{
			// 32 derived bytes: the first 16 are the key, the last 16 the IV
			PBKDF process = new PBKDF((PBEKey)key, pbeSpec, MessageDigest.getInstance(lookupStrings[1]), 32, 16);
			// With dkLen 32 and keyLength 16, the result holds 16 bytes from the iterated hash
			// followed by 16 bytes from a hash of that hash's tail.
			byte[] tmp = process.process();
			System.arraycopy(tmp, 0, dk, 0, 16);
			System.arraycopy(tmp, 16, iv, 0, 16);

			// Clears the derived bytes once key and IV are copied out; when flowFlag is set, only
			// tmp[0] is cleared.
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = 0;
				if (flowFlag) {
					break;
				}
			}

		}
		catch (NoSuchAlgorithmException e)
		{
			throw new InvalidAlgorithmParameterException(lookupStrings[4]);
		}
		try
		{
			// Padding is set first so that super.engineInit starts the SEED-CBC state with it,
			// together with the derived key and IV.
			this.engineSetPadding(lookupStrings[0]);
		} catch (NoSuchPaddingException e) {
			throw new InvalidAlgorithmParameterException(lookupStrings[2]);
		}
		super.engineInit(opmode, new SeedKey(dk), new IvParameterSpec(iv), random);
		if (ASN1Tag.flowToggle) {
			PBKDF.flowFlag = !flowFlag;
		}
	}
}
