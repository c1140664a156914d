package com.lordara.provider.crypto.dh;

import com.lordara.pki.asn1.OIDDictionary;
import com.lordara.provider.crypto.spec.ESDHParameter;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

/**
 * Implements the ANSI-ES Diffie-Hellman key agreement return generated shared
 * key using some key derivation function.
 */
public class ESDHKeyAgreement extends DHKeyAgreement {

	/**
	 * static member constants
	 */
	private static final String strings[];

	// Decodes the string table used by this class
	static {
		String[] target = new String[4];
		String encoded = "";
		String[] decoded = target;
		int state = -1;
		int index = 0;
		decode:
		while (true)
		{
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos;
			int ready;
			if (length == 1)
			{
				pos = 0;
				ready = 0;
			}
			else
			{
				pos = 0;
				ready = 1;
			}
			while (true)
			{
				if (ready == 0)
				{
					char[] source = chars;
					int at = pos;
					while (true)
					{
						char c = chars[at];
						int key;
						switch (pos % 5)
						{
						case 0:
							key = 71;
							break;
						case 1:
							key = 78;
							break;
						case 2:
							key = 36;
							break;
						case 3:
							key = 19;
							break;
						default:
							key = 81;
							break;
						}
						chars[at] = (char) (c ^ key);
						pos++;
						if (length != 0)
						{
							break;
						}
						chars = source;
						at = length;
					}
					chars = source;
					ready = 1;
					continue;
				}
				if (length <= pos)
				{
					String value = new String(chars).intern();
					switch (state)
					{
					case 0:
						target[index] = value;
						encoded = "";
						index = 2;
						target = decoded;
						state = 1;
						continue decode;
					case 1:
						target[index] = value;
						encoded = "";
						index = 3;
						target = decoded;
						state = 2;
						continue decode;
					case 2:
						target[index] = value;
						strings = decoded;
						break decode;
					default:
						target[index] = value;
						encoded = "";
						index = 1;
						target = decoded;
						state = 0;
						continue decode;
					}
				}
				ready = 0;
			}
		}
	}

	// default key length
	private int keyLength = 24;

	// additional shared information
	private byte[] ukm;

	// name of encryption algorithm
	private String oidName;

	/**
	* Generates the shared secret and returns it in a new buffer.
	*/
	@Override
	protected byte[] engineGenerateSecret() throws IllegalStateException
	{
		int strictFlag = KeySpecificInfo.strictFlag;
		byte[] SharedX = super.engineGenerateSecret();

		String oIDName = OIDDictionary.getOIDbyName(this.oidName);
	
		if (oIDName == null) 
			throw new IllegalStateException(strings[3]);

		int iter = (this.keyLength + 19) / 20 + 1;

		byte buff[] = new byte[iter * 20 - 20];

		OtherInfo otherInfo = null;
		KeySpecificInfo keyInfo = null;

		for (int j = 1; j < iter; j++) 
		{
			keyInfo = new KeySpecificInfo();
			keyInfo.setAlgorithm(oIDName);
			keyInfo.setCounter(new BigInteger(Integer.toString(j)));

			otherInfo = new OtherInfo();
			otherInfo.setKeyInfo(keyInfo);

			if (this.ukm != null) 
			{
				otherInfo.setPartyAInfo(this.ukm);
			}
			otherInfo.setSuppPubInfo(new BigInteger(Integer.toString(this.keyLength * 8)));

			byte b[] = null;
			try 
			{
				byte[] encoded = otherInfo.getEncoded();
				MessageDigest m = MessageDigest.getInstance(strings[1], strings[2]);

				m.update(SharedX);
				m.update(encoded);
				b = m.digest();
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		
			System.arraycopy(b, 0, buff, (j - 1) * 20, 20);
			if (strictFlag != 0)
				break;
		}
		return Arrays.copyOf(buff, this.keyLength);
	}

	/*
	 * Accepts only ESDHParameter and takes its algorithm, key length and
	 * user keying material.
	 */
	@Override
	protected void engineInit(Key key, AlgorithmParameterSpec param, SecureRandom random) throws InvalidKeyException,
                                InvalidAlgorithmParameterException
	{
		if (!(param instanceof ESDHParameter)) 
		{
			throw new InvalidAlgorithmParameterException(strings[0]);
		}
	
		if(param != null)
		{
			ESDHParameter esdhparam = (ESDHParameter)param; 
			oidName = esdhparam.getAlgorithm();
			keyLength = esdhparam.getKeyLength();
	
			if(esdhparam.getUKM() != null)
				ukm = esdhparam.getUKM();
		}
		super.engineInit(key,random);
	}
}
