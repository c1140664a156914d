/*
 * Runs a wrapped block cipher in CBC mode, chaining each block with the iv field and passing one
 * block at a time to delegationCipher.doFinal. On encryption the plaintext is XORed with iv before
 * the delegate runs, and the resulting ciphertext becomes the next iv. On decryption the delegate
 * output is XORed with iv, and the incoming ciphertext becomes the next iv. Init allocates the
 * scratch arrays, so it must precede any block call.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * This class is CBC mode wrapper of Block cipher. <code>CBCWrapper</code> will wrap 
 * existing block cipher.
 * 
 *
 */
public class CBCWrapper extends PaddableWrapper {
    private static final String[] strings = new String[] { decode(""), decode("") };

    /**
     * Scratch blocks reused on every call: amalgam holds the value on the plaintext side of the
     * delegate, ciphertext the block on the ciphertext side.
     */
    protected byte[] amalgam = null;
	protected byte[] ciphertext = null;

	/**
	 * Reveals a string hidden with a repeating five-value XOR mask.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 126;
				break;
			case 1:
				mask = 119;
				break;
			case 2:
				mask = 3;
				break;
			case 3:
				mask = 57;
				break;
			default:
				mask = 109;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Constructor. Wrap ic cipher and make to CBC mode.
	 * 
	 * @param c block cipher object
	 */
	public CBCWrapper(Cipher c){
		super(c);
	}
	
	protected void _engineInit(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		super._engineInit(opmode, key, params, random);
		
		// Allocated after the superclass init, so their length is the block size in effect at that
		// point.
		amalgam = new byte[blockSize];
		ciphertext = new byte[blockSize];
	}

	protected void _engineSetMode(String mode) throws NoSuchAlgorithmException {
		if(mode.equals(strings[0]) || mode.equals(""))
			return;
		throw new NoSuchAlgorithmException(strings[1]+ mode);
	}

	protected int decryptBlock(byte[] input, int inputOffset, int inputLen, byte[] output,
			int outputOffset) {
		
        // The incoming block is copied first because it becomes the next iv only after output is
        // written, which keeps it intact even when output overlaps input.
        System.arraycopy(input, inputOffset, ciphertext, 0, blockSize);

        try {
            delegationCipher.doFinal(ciphertext, 0, blockSize, amalgam, 0);
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        } catch (ShortBufferException e) {
        }

        for (int i = 0; i < blockSize; i++){
            output[outputOffset + i] = (byte) (amalgam[i] ^ iv[i]);
        }

		System.arraycopy(ciphertext, 0, iv, 0, blockSize);
		
		return blockSize;
	}

	protected int encryptBlock(byte[] input, int inputOffset, int inputLen, byte[] output,
			int outputOffset) {

        for (int i = 0; i < blockSize; i++){
            amalgam[i] = (byte) (input[inputOffset + i] ^ iv[i]);
        }

        try {
            delegationCipher.doFinal(amalgam, 0, blockSize, ciphertext, 0);
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        } catch (ShortBufferException e) {
        }

		System.arraycopy(ciphertext, 0, output, outputOffset, blockSize);
		System.arraycopy(ciphertext, 0, iv, 0, blockSize);

		return blockSize;
	}

	/**
	 * Transforms one block in the direction set by init and returns its length, or 0 for any other
	 * mode; both block methods use blockSize rather than inputLen.
	 */
	protected int engineTransformBlock(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws com.lordara.cryptox.ShortBufferException {
		int returnValue = 0;
		// 1 = encrypt, 2 = decrypt
		if(cipherMode == 1){
			returnValue = encryptBlock(input, inputOffset, inputLen, output, outputOffset);
		}
		if(cipherMode == 2){
			returnValue = decryptBlock(input, inputOffset, inputLen, output, outputOffset);
		}
		return returnValue;
	}
	
}
