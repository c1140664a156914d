package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.MacSpi;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.md.HAS160;
import com.lordara.provider.crypto.md.SHA1;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

/**
* <p>Title: MAC</p>
* <p>Description: Implements the HMAC algorithm, using SHA-1, HAS-160 or
* another digest of this provider</p>
*/
public class HMAC extends MacSpi {
	public static String algorithm;
	private byte[] key;
	private byte[] innerPad = new byte[64];
	private byte[] outerPad = new byte[64];
	private MessageDigest innerDigest; // hash algorithm used in this HMAC
	private MessageDigest outerDigest; // hash algorithm used in this HMAC
	private byte[] digestBuffer;
	private boolean initialized = false;
	
	private static final String encodedStrings[];
	static {
		// the strings are stored obfuscated
		final String desStrings[] = {
				"",
				"",
				"",
				"",
				"",
				"",
				"",
		};
		String[] temp = new String[desStrings.length];
		for (int i = 0; i < desStrings.length; i++) {
			temp[i] = xorDecode(prepareChars(desStrings[i]));
		}
		encodedStrings = temp;
		algorithm = xorDecode(prepareChars(""));
	}

	private static String xorDecode(char[] chars) {
		int k = 0;
		while (chars.length > k) {
			int mask;
			switch (k % 5) {
				case 0:
					mask = 64;
					break;
				case 1:
					mask = 45;
					break;
				case 2:
					mask = 56;
					break;
				case 3:
					mask = 95;
					break;
				default:
					mask = 106;
					break;
			}
			chars[k] = (char) (chars[k] ^ mask);
			k++;
		}
		return new String(chars).intern();
	}

	private static char[] prepareChars(String s) {
		char[] chars = s.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length >= 2 || length == 0) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 0x6a;
		return chars;
	}

	/**
	* constructor for HMAC
	* @param algorithm - name of the digest algorithm
	*/
	public HMAC(String algorithm) {
		int flag = HMACKey.loopFlag;
		this.algorithm = algorithm;
		try {
			found: {
				if (algorithm.equalsIgnoreCase(encodedStrings[1])) {
					innerDigest = new SHA1();
					outerDigest = new SHA1();
					if (flag == 0) break found;
				}
				if (algorithm.equalsIgnoreCase(encodedStrings[4])) {
					innerDigest = new HAS160();
					outerDigest = new HAS160();
					if (flag == 0) break found;
				}
				throw new RuntimeException(HMAC.algorithm + encodedStrings[3]);
			}
		} catch (Exception e) {
			// this will try to locate the providers implementation by this_Provider's name
			try {
				innerDigest = MessageDigest.getInstance(algorithm, LordaraProvider.NAME);
				outerDigest = MessageDigest.getInstance(algorithm, LordaraProvider.NAME);
			} catch (Exception e2) {
				throw new RuntimeException(HMAC.algorithm + encodedStrings[2]);
			}
		}
		digestBuffer = new byte[outerDigest.getDigestLength()];
	}
	/**
	* private helper method which initalizes the inner and outer pads
	* based on the key provided
	* @param key byte array of the key to use to init pads
	*/
	private void initPads(byte[] key) {		
		byte[] tempKey;
		
		// if the key length is greater than the block size we must use
		// a hash of it
		if (key.length > 64) {
			try {
				// this instance's own digest, just reset by _engineInit
				MessageDigest md = innerDigest;
				md.update(key);
				tempKey = md.digest();
			} catch (Exception e) {
				// fall back to using the key as is
				tempKey = key;
			}
		} else {
			tempKey = key;
		}
		System.arraycopy(tempKey, 0, innerPad, 0, tempKey.length);
		System.arraycopy(tempKey, 0, outerPad, 0, tempKey.length);
		for (int i = 0; i < 64; i++) {
			innerPad[i] ^= 0x36;
			outerPad[i] ^= 0x5c;
			if (HMACKey.loopFlag != 0) break;
		}
		// now that we have produced the pads, we can input the inner pad into
		// the inner digest, and input the outer pad into the outer digests,
		// now these values can be safetly used again and again
		innerDigest.update(innerPad);
		outerDigest.update(outerPad);
	}
	/**
	* implements engineDoFinal in the MacSpi
	*
	* @return byte[] containing the result of the mac operation
	*/
	@Override
	protected byte[] _engineDoFinal(){
		if(!initialized)throw new IllegalStateException(encodedStrings[0]);
		try{
			// read out H(inner_padding || message)
			innerDigest.digest(digestBuffer, 0, digestBuffer.length);
			// H(outer_padding || <above>)
			outerDigest.update(digestBuffer);
			byte[] answer = outerDigest.digest();
			// must reset for later use
			innerDigest.update(innerPad);
			outerDigest.update(outerPad);
			return answer;
		}
		catch(Exception e){;};
		// if things are going this badly....
		return null;
	}
	/**
	* implements engineGetMacLength from the MacSpi
	*
	* @return int length of bytes of returned by doFinal
	*/
	@Override
	protected int _engineGetMacLength(){
		// return the size of our desired hash, which is the same as the input to final hash
		return outerDigest.getDigestLength();
	}
	/**
	* implements engineInit from the MacSpi
	*
	* @param key Key - for the HMAC algorithm, must be a HMACKey or a SecretKeySpec
	* @param params AlgorithmParam - not used
	* @throws InvalidKeyException if key is the wrong type or null
	* @throws InvalidAlgorithmParameterException declared by the MacSpi
	*/
	@Override
	protected void _engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException{
		// just reset ourselves before doing anything else
		_engineReset();
		if(key == null)throw new InvalidKeyException(encodedStrings[6]);
		if( !(key instanceof HMACKey) && !(key instanceof SecretKeySpec))throw new InvalidKeyException(encodedStrings[5]);
		this.key = key.getEncoded();
		initPads(this.key);
		initialized = true;
	}
	/**
	* implements engineReset from the MacSpi
	*/
	@Override
	protected void _engineReset(){
		for(int i = 0; i < 64; i++){innerPad[i] = 0;outerPad[i] = 0;if (HMACKey.loopFlag != 0) break;}
		initialized = false;
		// makes sure any internal state is cleared
		innerDigest.reset();
		outerDigest.reset();
	}
	/**
	* implements engineUpdate from the MacSpi
	*
	* @param input byte - to perform the mac operation on
	*/
	@Override
	protected void _engineUpdate(byte input){
		if(!initialized)throw new IllegalStateException(encodedStrings[0]);
		innerDigest.update(input);
	}
	/**
	* implements engineUpdate from the MacSpi
	*
	* @param input byte[] - to perform the mac operation on
	* @param offset int - offset in the input
	* @param len int - length of input to operate on
	*/
	@Override
	protected void _engineUpdate(byte[] input, int offset, int len){
		if(!initialized)throw new IllegalStateException(encodedStrings[0]);
		innerDigest.update(input,offset, len);
	}
}
