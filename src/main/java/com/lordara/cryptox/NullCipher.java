/*
 * Provides a Cipher whose engine copies input to output unchanged, so encrypting or decrypting
 * leaves the data as it is. Every NullCipher shares one static PassThroughCipherSpi with a null
 * provider and the fixed algorithm string. The engine's init, mode and padding calls accept any
 * argument and do nothing, and it reports a block size of 1 and an output size equal to the input
 * length. The two nested engines behave alike except for the text of their short-buffer error.
 */
package com.lordara.cryptox;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

public class NullCipher extends Cipher {
	/**
	 * Shared by every instance, which works because the engine has no instance fields.
	 */
	private static PassThroughCipherSpi passThroughSpi = new PassThroughCipherSpi();
	private static Provider provider = null;
	private static String algorithm = "";

	public NullCipher() {

		super(passThroughSpi, provider, algorithm);
	}

	private static class NullCipherSpi extends com.lordara.cryptox.CipherSpi {
		public NullCipherSpi() {
		}

		/**
		 * A null input finishes with nothing written and returns 0 instead of failing.
		 */
		protected int _engineDoFinal(byte input[], int inputOffset,
				int inputLen, byte output[], int outputOffset)
				throws ShortBufferException, IllegalBlockSizeException,
				BadPaddingException {
			if (input != null) {
				return _engineUpdate(input, inputOffset, inputLen, output,
						outputOffset);
			} else {
				return 0;
			}
		}

		/**
		 * A null input yields null, not an empty array.
		 */
		protected byte[] _engineDoFinal(byte input[], int inputOffset,
				int inputLen) throws IllegalBlockSizeException,
				BadPaddingException {
			if (input != null) {
				return _engineUpdate(input, inputOffset, inputLen);
			} else {
				return null;
			}
		}

		/**
		 * One-byte blocks match the byte-for-byte copy.
		 */
		protected int _engineGetBlockSize() {
			return 1;
		}

		protected byte[] _engineGetIV() {
			return null;
		}

		/**
		 * The output is exactly as long as the input, since bytes are copied unchanged.
		 */
		protected int _engineGetOutputSize(int inputLen) {
			return inputLen;
		}

		protected java.security.AlgorithmParameters _engineGetParameters() {
			return null;
		}

		/**
		 * All three init forms ignore their arguments, so any mode, key and randomness source is
		 * accepted.
		 */
		protected void _engineInit(int opmode, java.security.Key key,
				java.security.AlgorithmParameters params,
				java.security.SecureRandom random)
				throws java.security.InvalidKeyException,
				java.security.InvalidAlgorithmParameterException {
		}

		protected void _engineInit(int opmode, java.security.Key key,
				java.security.SecureRandom random)
				throws java.security.InvalidKeyException {
		}

		protected void _engineInit(int opmode, java.security.Key key,
				java.security.spec.AlgorithmParameterSpec params,
				java.security.SecureRandom random)
				throws java.security.InvalidKeyException,
				java.security.InvalidAlgorithmParameterException {
			return;
		}

		/**
		 * Mode and padding names are ignored and never rejected.
		 */
		public void _engineSetMode(String mode)
				throws NoSuchAlgorithmException {
		}

		public void _engineSetPadding(String padding)
				throws NoSuchPaddingException {
		}

		protected int _engineUpdate(byte input[], int inputOffset,
				int inputLen, byte output[], int outputOffset)
				throws ShortBufferException {
			// For example, a 16-byte output with outputOffset 10 has 6 free bytes, so an inputLen
			// of 8 is refused before anything is copied.
			if ((output.length - outputOffset) < inputLen) {
				throw new ShortBufferException("output buffer too short.");
			}
			System.arraycopy(input, inputOffset, output, outputOffset, inputLen);
			return inputLen;
		}

		protected byte[] _engineUpdate(byte input[], int inputOffset,
				int inputLen) {
			// A fresh array is returned, so later changes to the caller's input do not alter the
			// result.
			byte dup[] = new byte[inputLen];
			System.arraycopy(input, inputOffset, dup, 0, inputLen);
			return dup;
		}
	}

	private static class PassThroughCipherSpi extends
			com.lordara.cryptox.CipherSpi {
		public PassThroughCipherSpi() {
		}

		/**
		 * Text for the short-buffer error, unmasked once when the class loads.
		 */
		private static final String shortBufferMessage;

		static {
			// The message is stored masked with a repeating five-value XOR key.
			char ac[] = "".toCharArray();
			for (int i = 0; i < ac.length; i++) {
				// The nested conditionals pick the key by index mod 5: 0 gives 38, 1 gives 81, 2
				// gives 75, 3 gives 26 and 4 gives 72, so index 7 uses 75.
				ac[i] ^= (char) ((i % 5) != 0 ? !((i % 5) != 1) ? 81
						: !((i % 5) != 2) ? 75 : !((i % 5) != 3) ? 26 : 72
						: 38);
			}
			shortBufferMessage = (new String(ac)).intern();
		}

		/**
		 * Null handling matches NullCipherSpi: null input returns 0 here and null from the
		 * array-returning form.
		 */
		protected int _engineDoFinal(byte input[], int inputOffset,
				int inputLen, byte output[], int outputOffset)
				throws ShortBufferException, IllegalBlockSizeException,
				BadPaddingException {
			if (input != null) {
				return _engineUpdate(input, inputOffset, inputLen, output,
						outputOffset);
			} else {
				return 0;
			}
		}

		protected byte[] _engineDoFinal(byte input[], int inputOffset,
				int inputLen) throws IllegalBlockSizeException,
				BadPaddingException {
			if (input != null) {
				return _engineUpdate(input, inputOffset, inputLen);
			} else {
				return null;
			}
		}

		protected int _engineGetBlockSize() {
			return 1;
		}

		protected byte[] _engineGetIV() {
			return null;
		}

		protected int _engineGetOutputSize(int inputLen) {
			return inputLen;
		}

		protected java.security.AlgorithmParameters _engineGetParameters() {
			return null;
		}

		protected void _engineInit(int opmode, java.security.Key key,
				java.security.AlgorithmParameters params,
				java.security.SecureRandom random)
				throws java.security.InvalidKeyException,
				java.security.InvalidAlgorithmParameterException {
		}

		protected void _engineInit(int opmode, java.security.Key key,
				java.security.SecureRandom random)
				throws java.security.InvalidKeyException {
		}

		protected void _engineInit(int opmode, java.security.Key key,
				java.security.spec.AlgorithmParameterSpec params,
				java.security.SecureRandom random)
				throws java.security.InvalidKeyException,
				java.security.InvalidAlgorithmParameterException {
		}

		public void _engineSetMode(String mode)
				throws NoSuchAlgorithmException {
		}

		public void _engineSetPadding(String padding)
				throws NoSuchPaddingException {
		}

		protected int _engineUpdate(byte input[], int inputOffset,
				int inputLen, byte output[], int outputOffset)
				throws ShortBufferException {
			// Same free-space rule as in NullCipherSpi, with the error text taken from
			// shortBufferMessage.
			if ((output.length - outputOffset) < inputLen) {
				throw new ShortBufferException(shortBufferMessage);
			}
			System.arraycopy(input, inputOffset, output, outputOffset, inputLen);
			return inputLen;
		}

		protected byte[] _engineUpdate(byte input[], int inputOffset,
				int inputLen) {
			// The copy has exactly inputLen bytes, so a zero length yields an empty array.
			byte dup[] = new byte[inputLen];
			System.arraycopy(input, inputOffset, dup, 0, inputLen);
			return dup;
		}
	}
}
