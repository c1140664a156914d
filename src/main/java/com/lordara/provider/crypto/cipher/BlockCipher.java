/*
 * Provides the shared engine of an unpadded block cipher: subclasses supply setKey, encryptBlock
 * and decryptBlock, and this class handles buffering, output sizing, mode and padding checks, and
 * key wrapping. Init must come first, because it records the direction, calls setKey and then
 * sizes bufferedData to the block size. Each update joins the carried-over bytes with new input,
 * transforms every whole block and keeps the remainder in bufferedData. doFinal requires the
 * carried bytes plus the final input to fill whole blocks. Wrap and unwrap reuse doFinal, and
 * unwrap rebuilds keys through factories of LordaraProvider.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * This class implements a method to set key, block size and 
 * some common methods which are not dependent to word size.
 *  
 * 
 */
public abstract class BlockCipher extends CipherSpi {
    /**
     * Message texts and accepted names, built once by decode when the class loads: indices 0, 1, 3
     * and 5 feed exception messages, 2 is the accepted padding and 4 the accepted mode.
     */
    private static final String[] strings = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

	/**
	 * Direction set by init: 1 encrypts and 2 decrypts; the transform methods process nothing for
	 * any other value.
	 */
	protected int cipherMode;
	protected int blockSize;
	/**
	 * Holds bytes left over from an update that did not fill a block; only the first
	 * bufferedLength bytes are meaningful, and checkBufferedData keeps its length equal to the
	 * block size.
	 */
	protected byte[] bufferedData;
	protected int bufferedLength;
	
	/**
	 * Stored by init; nothing in this class reads it.
	 */
	protected SecureRandom random = null;

	/**
	 * Reveals a string hidden with a repeating five-value XOR mask.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 95;
				break;
			case 1:
				mask = 59;
				break;
			case 2:
				mask = 105;
				break;
			case 3:
				mask = 20;
				break;
			default:
				mask = 107;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Set block size of the cipher
	 * 
	 * @param blockSize the block size of the cipher
	 */	
	protected void setBlockSize(int blockSize){
		this.blockSize = blockSize;
	}
	
	/**
	 * @return the buffered data length, 
	 */	
	protected final int getBufferedDataLength() {
		return bufferedLength;
	}

	/**
	 * Finishes the operation into output and returns the number of bytes written. Buffered bytes
	 * are first topped up from input to one full block and processed, then the rest of input is
	 * processed block by block. Example with block size 16: 5 buffered bytes and inputLen 27 make
	 * 32, so 11 input bytes complete the buffer and one block is written, then the remaining 16
	 * bytes form the second block, 32 bytes in all.
	 */
	protected int _engineDoFinal(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset)
			throws IllegalBlockSizeException, BadPaddingException {
		int returnValue = 0;
		int inputLast = inputOffset + inputLen;
		// without padding the last block must be whole
		if ((bufferedLength + inputLen) % blockSize != 0) {
			// The buffer count is cleared before throwing, so the carried-over bytes are dropped
			// and the next call starts empty.
			bufferedLength = 0;
			throw new IllegalBlockSizeException();
		}
		
		if (bufferedLength > 0){
			int neededLength = blockSize - bufferedLength;
			System.arraycopy(input, inputOffset, bufferedData, bufferedLength,neededLength);
			
			// 1 = encrypt, 2 = decrypt
			if(cipherMode == 1){
				returnValue += encryptBlock(bufferedData, 0, blockSize, output, outputOffset);
			}
			if(cipherMode == 2){
				returnValue += decryptBlock(bufferedData, 0, blockSize, output, outputOffset);
			}
			
			bufferedLength = 0;
			inputOffset += neededLength;
			outputOffset += blockSize;
		}
		
		if(cipherMode == 1){
			while(inputOffset < inputLast){

				returnValue += encryptBlock(input, inputOffset, blockSize, output, outputOffset);

				inputOffset += blockSize;
				outputOffset += blockSize;				
			}
		}
		
		if(cipherMode == 2){
			while(inputOffset < inputLast){

				returnValue += decryptBlock(input, inputOffset, blockSize, output, outputOffset);

				inputOffset += blockSize;
				outputOffset += blockSize;				
			}
		}
		
		return returnValue;	
	}

	/**
	 * Allocates output from _engineGetOutputSize, which already counts buffered bytes, and trims
	 * the array if fewer bytes were written.
	 */
	protected byte[] _engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {
		byte[] output = null;
		int outputSize = _engineGetOutputSize(inputLen);
		
		output = new byte[outputSize];
		outputSize = _engineDoFinal(input, inputOffset, inputLen, output, 0);
		
		if(outputSize < output.length){
			byte[] tempBuffer = new byte[outputSize];
			System.arraycopy(output, 0, tempBuffer, 0, outputSize);
			output = tempBuffer; 
		}
		
		return output;
	}
	
	protected int _engineGetBlockSize() {
		return blockSize;
	}

	protected byte[] _engineGetIV() {
		return null;
	}
	

	/**
	 * Accepts only keys whose encoding is exactly one block long and reports that length in bits,
	 * so a 16-byte key gives 128.
	 */
	protected int _engineGetKeySize(Key key) throws InvalidKeyException {
		if(key.getEncoded().length != blockSize)
			throw new InvalidKeyException();
		return blockSize*8;
	}

	/**
	 * Rounds the buffered plus new byte count down to a multiple of the block size. With block
	 * size 16, 5 buffered bytes and inputLength 20 give 25, which is not a multiple, so 25 - 9 =
	 * 16 is returned; a total of 0 gives 0 and 32 gives 32.
	 */
	protected int _engineGetOutputSize(int inputLength) {
		int returnValue = _engineGetBlockSize();
		inputLength += bufferedLength;
		
		if(inputLength == 0)
			returnValue = 0;
		
		else if(inputLength % returnValue != 0){
			returnValue = inputLength - inputLength % returnValue;
		}
		else
			returnValue = inputLength;
		
		return returnValue;
	}

	protected AlgorithmParameters _engineGetParameters() {
		return null;
	}

	/**
	 * The params argument is not forwarded: this overload and the next pass a null spec to the
	 * full init, and an InvalidAlgorithmParameterException from it is not propagated.
	 */
	protected void _engineInit(int opmode, Key key, AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		
        try {
            _engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
        } catch (InvalidAlgorithmParameterException ignore) {
        }		
	}

	protected void _engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException {
        try {
            _engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
        } catch (InvalidAlgorithmParameterException ignore) {
        }		
	}

	protected void _engineInit(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		
		this.cipherMode = opmode;
		
		// only decrypt (2) and encrypt (1) are supported
		if(this.cipherMode != 2 && this.cipherMode != 1){
			throw new InvalidParameterException(strings[0]);
		}
		this.random = random;
		
		setKey(key);
		
		// Runs after setKey, so the buffer is sized from the block size in effect once the key is
		// set.
		checkBufferedData();
	}

	/**
	 * Accepts only the name in strings[4] or an empty string; any other mode is rejected with a
	 * message ending in the requested name.
	 */
	protected void _engineSetMode(String mode) throws NoSuchAlgorithmException {
		if(mode.equals(strings[4]) || mode.equals(""))
			return;
		throw new NoSuchAlgorithmException(strings[5]+ mode);
	}

	/**
	 * A null padding or the name in strings[2] is accepted; anything else raises
	 * NoSuchPaddingException naming the request.
	 */
	protected void _engineSetPadding(String padding)
			throws NoSuchPaddingException {
		if(padding == null || padding.equals(strings[2]))
			return;
		throw new NoSuchPaddingException(strings[1] + padding);
	}
	
	/**
	 * Processes wrappedKey with doFinal in the current mode, then rebuilds a key of
	 * wrappedKeyType: 1 as an X.509 public key, 2 as a PKCS#8 private key, 3 as a secret key, each
	 * through a factory of LordaraProvider.NAME. Padding, block-size, spec and provider failures
	 * all become InvalidKeyException; any other type returns null.
	 */
	protected Key _engineUnwrap(byte[] wrappedKey, String algorithm, int wrappedKeyType)
			throws InvalidKeyException, NoSuchAlgorithmException {
		Key resultKey = null;
		byte[] encodedKey = null;
		try {
			encodedKey = _engineDoFinal(wrappedKey, 0, wrappedKey.length);
		}catch (BadPaddingException e) {
			throw new InvalidKeyException();
		}catch (IllegalBlockSizeException e) {
			throw new InvalidKeyException();
		}
		KeyFactory keyFactory = null;
		SecretKeyFactory secretKeyFactory = null;
		switch(wrappedKeyType){
		case 1: // public key
			try{
				X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(encodedKey);
				keyFactory = KeyFactory.getInstance(algorithm, LordaraProvider.NAME);
				resultKey = keyFactory.generatePublic(x509KeySpec);
			}catch (InvalidKeySpecException e) {
				throw new InvalidKeyException();
			}catch (NoSuchProviderException e) {		
				throw new InvalidKeyException();
			}
			break;
		case 2: // private key
			try{
				PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(encodedKey);
				keyFactory = KeyFactory.getInstance(algorithm, LordaraProvider.NAME);
				resultKey = keyFactory.generatePrivate(pkcs8KeySpec);
			}catch (InvalidKeySpecException e) {
				throw new InvalidKeyException();
			}catch (NoSuchProviderException e) {		
				throw new InvalidKeyException();
			}
			break;
		case 3: // secret key
			try{
				SecretKeySpec secretKeySpec = new SecretKeySpec(encodedKey, algorithm);
				secretKeyFactory = SecretKeyFactory.getInstance(algorithm, LordaraProvider.NAME);
				resultKey = secretKeyFactory.generateSecret(secretKeySpec);
			}catch (InvalidKeySpecException e) {
				throw new InvalidKeyException();
			}catch (NoSuchProviderException e) {		
				throw new InvalidKeyException();
			}
			break;
		default:
			break;
		}
		
		return resultKey;
	}

	/**
	 * Returns the bytes written; output needs room for every whole block formed from the buffered
	 * bytes plus input. Example with block size 16: 9 buffered plus 30 new bytes make 39, so two
	 * blocks (32 bytes) are transformed and the last 7 bytes go back into bufferedData.
	 */
	protected int _engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output,
			int outputOffset) throws ShortBufferException {
		
		int inputSize = getBufferedDataLength() + inputLen;
		byte[] inputData = new byte[inputSize];
		System.arraycopy(bufferedData, 0, inputData, 0, bufferedLength);
		// The count is reset right after the buffered bytes are copied out and is recomputed below
		// from the joined length.
		bufferedLength = 0;
		System.arraycopy(input, inputOffset, inputData, (inputSize - inputLen), inputLen);
		
		int totalLength = 0;
		int blockSize = _engineGetBlockSize();
		bufferedLength = inputData.length % blockSize;
		int lastMaxLength = inputData.length - bufferedLength;
		System.arraycopy(inputData, lastMaxLength, bufferedData, 0, bufferedLength);
			
		if(cipherMode == 1){
			for(int i = 0; i < lastMaxLength; i += blockSize) {
				try {
					totalLength += encryptBlock(inputData, i, blockSize, output, (outputOffset + totalLength));
				} catch (IllegalBlockSizeException e) {
					// Block-level size errors from encryptBlock are reported as
					// ShortBufferException, the only checked exception this method declares.
					throw new ShortBufferException(e.toString());
				} 
			}
		}

		if(cipherMode == 2){
			for(int i = 0; i < lastMaxLength; i += blockSize) {
				totalLength += decryptBlock(inputData, i, blockSize, output, (outputOffset + totalLength));
			}
		}
		
		return totalLength;
	}

	/**
	 * Sizes output with _engineGetOutputSize; if the transform throws ShortBufferException, the
	 * trace is printed and an empty array is returned.
	 */
	protected byte[] _engineUpdate(byte[] input, int inputOffset, int inputLen) {
		int outputSize = this._engineGetOutputSize(inputLen);
		byte[] output = new byte[outputSize];
		try {
			outputSize = _engineUpdate(input, inputOffset, inputLen, output, 0);
		} catch (ShortBufferException e) {
			e.printStackTrace();
			outputSize = 0;
		}
		
		if(outputSize < output.length){
			byte[] tempBuffer = new byte[outputSize];
			System.arraycopy(output, 0, tempBuffer, 0, outputSize);
			output = tempBuffer; 
		}
		return output;
	}

	/**
	 * Transforms the key's encoded bytes with doFinal in the current mode; a key with a null or
	 * empty encoding is refused with InvalidKeyException.
	 */
	protected byte[] _engineWrap(Key key) throws IllegalBlockSizeException,	InvalidKeyException {
		byte[] output = null;
		try { 
			byte[] encodedKey = key.getEncoded(); 
			if (encodedKey == null || encodedKey.length == 0) 
				throw new InvalidKeyException(strings[3]); 
			output = _engineDoFinal(encodedKey, 0, encodedKey.length);
			
		} catch (BadPaddingException e) {
		} 
		return output;	
	}
	
	/**
	 * Allocates a block-sized buffer only when none exists or its length differs from the block
	 * size; the count is reset only in that case.
	 */
	protected void checkBufferedData(){
		if (bufferedData == null  || bufferedData.length != _engineGetBlockSize()) {
			bufferedData = new byte[_engineGetBlockSize()];
			bufferedLength = 0;
        }
	}

	/**
	 * set key words of block cipher
	 * 
	 * @param key the key
	 * @exception    InvalidKeyException
	 */	
	abstract protected void setKey(Key key) throws InvalidKeyException;
	/**
	 * Implementations transform one block and return the number of bytes written, which callers
	 * add to their totals and output offsets.
	 */
	abstract protected int encryptBlock(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws IllegalBlockSizeException;
	abstract protected int decryptBlock(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset);
}
