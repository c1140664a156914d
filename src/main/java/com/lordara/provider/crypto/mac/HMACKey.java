package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.Zeroizable;

import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * <p>Title: HMACKey</p>
 * <p>Description: a representation of the key used by the HMAC algorithm.
 * While this class is rather simple it provides a convienant way to insure the key
 * is securely zeroized.
 *
 * <BR> A key which should only last for one use, should be explicitly
 * zeroized when the algorithm has finished to ensure that no plaintext data
 * is left over in memory.
 * </p>
 *
 * @see com.lordara.cryptox.Zeroizable
*/
public class HMACKey implements Zeroizable, SecretKey, com.lordara.cryptox.SecretKey
{
	byte[] key;
	
	public static int loopFlag;
	private static final String[] encodedStrings;
	static {
		// the strings are stored obfuscated
		String[] desStrings = {
			"",
			"",
		};
		String[] temp = new String[desStrings.length];
		for (int i = 0; i < desStrings.length; i++) {
			char[] chars = desStrings[i].toCharArray();
			int k = 0;
			while (chars.length > k) {
				int mask;
				switch (k % 5) {
					case 0:
						mask = 114;
						break;
					case 1:
						mask = 51;
						break;
					case 2:
						mask = 87;
						break;
					case 3:
						mask = 15;
						break;
					default:
						mask = 12;
						break;
				}
				chars[k] = (char) (chars[k] ^ mask);
				k++;
			}
			temp[i] = new String(chars).intern();
		}
		encodedStrings = temp;
	}
	/**
	* Constructor for HMACKey
	* @param key the key represented in byte[] form
	*/
	public HMACKey(byte[] key)
	{
		this.key =(byte[]) key.clone();
	}
	/** Zeroize the key when this object is finalized. */
	@Override
	protected void finalize() throws Throwable
	{
		zeroize();
	}
	@Override
	public String getAlgorithm()
	{
		return encodedStrings[0];
	}
	/**
	* gets the key in byte[] form
	*
	* @return byte[] key
	*/
	@Override
	public byte[] getEncoded()
	{
		return (byte[]) key.clone();
	}
	@Override
	public String getFormat()
	{
		return encodedStrings[1];
	}
	/** Attempt to zeroize this key such that it can be securely deleted.
	 */
	@Override
	public void zeroize()
	{
		Arrays.fill(key,(byte)0);
	}
}
