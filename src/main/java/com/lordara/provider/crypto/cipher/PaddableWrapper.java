/*
 * Block-cipher wrapper that buffers input and adds or removes padding, leaving the transform of
 * one block to subclasses through engineTransformBlock. _engineUpdate transforms only the data
 * beyond the last MaximunPaddedCipherText or so bytes, which stay in bufferedData. _engineDoFinal
 * then flushes that tail: cipher mode 1 pads it in scratchBuffer and transforms it, and mode 2
 * transforms it, then checks and strips the trailing padding. _engineInit allocates both buffers,
 * so it must run before update or doFinal. _engineSetPadding picks the padding mode.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.pki.util.Debug;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public abstract class PaddableWrapper extends Wrapper {
	/**
	 * Input not yet passed to engineTransformBlock. bufferedLength counts its valid leading bytes.
	 */
	protected byte[]	bufferedData;
	protected int		bufferedLength;
	/**
	 * Padding mode: 0 adds none, 1 adds 1 to blockSize bytes, and 2 adds that plus
	 * tlsPaddingLength extra whole blocks. Every padding byte holds the padding length.
	 */
	protected int		padding;
	protected String	paddingName;
	protected final int	MaximunPaddedCipherText;
	/**
	 * Extra whole blocks for mode 2. Zero means none chosen yet, so getPaddingLength draws a
	 * random count, which stays in use while it is nonzero.
	 */
	protected int		tlsPaddingLength;

	/**
	 * Indexes 0 to 4 are the padding names matched in _engineSetPadding; the others build
	 * exception and log messages.
	 */
	private static final String[]	paddingStrings;
	static {
		String[] temp = new String[11];
		String DATA;
		int index = 0;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		DATA="";
		 DATA = decode(DATA);
		temp[index++] = DATA;

		paddingStrings = temp;
	}
	/**
	 * Holds a block that straddles buffered and new input, and holds the padded tail when
	 * encrypting.
	 */
	private byte[]			scratchBuffer;

	// Reverses the XOR masking applied to the embedded strings
	private static String decode( String data) {
		char[] chars = data.toCharArray();
		for ( int i = 0; i < chars.length; i++) {
			switch ( i % 5) {
				case 0:
					chars[i] ^= 39;
					break;
				case 1:
					chars[i] ^= 26;
					break;
				case 2:
					chars[i] ^= 86;
					break;
				case 3:
					chars[i] ^= 125;
					break;
				default:
					chars[i] ^= 90;
					break;
			}
		}
		return new String( chars).intern();
	}

	public PaddableWrapper( Cipher cipher) {
		super( cipher);

		MaximunPaddedCipherText = 256;
		tlsPaddingLength = 0;
		scratchBuffer = null;
	}

	/**
	 * Runs update first so everything but the held-back tail is output, then flushes the tail. A
	 * ShortBufferException from either stage becomes IllegalBlockSizeException. Returns the byte
	 * count written from outOffset.
	 */
	@Override
	protected int _engineDoFinal( byte[] in, int inOffset, int inLen, byte[] out, int outOffset) throws IllegalBlockSizeException, BadPaddingException {
		int outOff = 0;
		try {
			outOff = _engineUpdate( in, inOffset, inLen, out, outOffset);
		} catch ( ShortBufferException sbe) {
			throw new IllegalBlockSizeException( sbe.getMessage());
		}
		try {
			outOff += outOffset;

			switch ( cipherMode) {
				case 1: {
					// Example, blockSize 8 in mode 1: with 13 bytes buffered the excess is 5 and
					// padlen is 3, so two blocks are transformed; with 16 buffered, padlen is a
					// full block of 8.
					int padlen = getPaddingLength( bufferedLength % blockSize);
					int length = bufferedLength;
					// Moves the tail to scratchBuffer and empties bufferedData, so getPadded can
					// write right after it.
					getBufferedData( scratchBuffer, 0);
					// without padding the last block must be whole
					if ( padding == 0 && padlen != 0) {
						throw new IllegalBlockSizeException();
					}
					getPadded( padlen, scratchBuffer, length);
					for ( int i = 0; i < length + padlen; i += blockSize) {
						outOff += engineTransformBlock( scratchBuffer, i, blockSize, out, outOff);
					}
					// Restores the starting IV, so the next operation does not continue from the
					// chaining state left here.
					if ( originalIV != null) {
						iv = ( byte []) originalIV.clone();
					}
				}
					break;

				case 2: {
					for ( int i = 0; i < bufferedLength; i += blockSize) {
						outOff += engineTransformBlock( bufferedData, i, blockSize, out, outOff);
					}
					// Passes the output length before padding removal to Debug.err.
					Debug.err( paddingStrings[8], paddingStrings[10] + ( outOff - outOffset));
					bufferedLength = 0;
					if ( originalIV != null) {
						iv = ( byte []) originalIV.clone();
					}

					// Last byte n is the padding length. n may not exceed the bytes this call
					// produced, and the n-1 bytes before it must also equal n. Example: output
					// ending 3,3,3 loses three bytes. Mode 2's extra blocks go the same way, since
					// they hold the length too.
					if ( padding != 0) {
						int n = 0xFF & out[outOff - 1];
						if ( n < 0 || n > 255) {
							throw new BadPaddingException( paddingStrings[7] + n);
						}
						if ( outOff - outOffset - n < 0) {
							throw new BadPaddingException( paddingStrings[6] + ( outOff - outOffset - n) + paddingStrings[5] + n);
						}
						for ( int i = 2; i <= n; i++) {
							if ( ( 0xFF & out[outOff - i]) != n) {
								throw new BadPaddingException( paddingStrings[9]);
							}
						}
						outOff -= n;
					}
				}
					break;

				default:
					// Other modes report zero bytes.
					outOff = outOffset;
					break;
			}
		} catch ( ShortBufferException sbe) {
			throw new IllegalBlockSizeException( sbe.getMessage());
		}

		return outOff - outOffset;
	}

	@Override
	protected byte[] _engineDoFinal( byte[] in, int inOffset, int inLen) throws IllegalBlockSizeException, BadPaddingException {
		// engineGetOutputSize gives an upper bound, so the result is copied to an exact-length
		// array when fewer bytes came out.
		byte[] buff = new byte[engineGetOutputSize( inLen)];
		byte[] newBuff;

		int outLen = _engineDoFinal( in, inOffset, inLen, buff, 0);
		if ( outLen < buff.length) {
			newBuff = new byte[outLen];
			System.arraycopy( buff, 0, newBuff, 0, outLen);
		} else {
			newBuff = buff;
		}

		return newBuff;
	}

	/**
	 * Upper bound for inLen more bytes, blockSize 8. Mode 0 gives buffered plus new. Mode 1 rounds
	 * up to the next block, adding a full one when aligned: 13 gives 16, 16 gives 24. Mode 2 gives
	 * inLen plus MaximunPaddedCipherText plus one block. Unknown modes give 0.
	 */
	@Override
	protected int _engineGetOutputSize( int inLen) {
		int totalLen = bufferedLength + inLen;
		int remain = totalLen % blockSize;
		int pad = blockSize - remain;

		switch ( padding) {
			case 0:
				inLen = totalLen;
				break;

			case 1:
				if ( remain == 0) {
					inLen = totalLen + blockSize;
				} else {
					inLen = totalLen + pad;
				}
				break;

			case 2:
				inLen += MaximunPaddedCipherText + blockSize;
				break;

			default:
				inLen = 0;
				break;
		}

		return inLen;
	}

	@Override
	protected void _engineInit( int mode, Key key, AlgorithmParameterSpec params, SecureRandom newRandom) throws InvalidKeyException, InvalidAlgorithmParameterException {
		super._engineInit( mode, key, params, newRandom);

		// Resetting bufferedLength drops any input left over from earlier use.
		scratchBuffer = new byte[2 * MaximunPaddedCipherText];

		bufferedData = new byte[blockSize + MaximunPaddedCipherText];
		bufferedLength = 0;
	}

	@Override
	protected final void _engineSetPadding( String padding) throws NoSuchPaddingException {
		// The name is stored even if rejected. Matching ignores case, and two names select mode 1.
		paddingName = padding;
		if ( padding.equalsIgnoreCase( paddingStrings[0])) {
			this.padding = 0;
		} else if ( padding.equalsIgnoreCase( paddingStrings[3]) || padding.equalsIgnoreCase( paddingStrings[4])) {
			this.padding = 1;
		} else if ( padding.equalsIgnoreCase( paddingStrings[1])) {
			this.padding = 2;
		} else {
			// The message carries the current numeric mode, not the rejected name.
			throw new NoSuchPaddingException( paddingStrings[2] + this.padding);
		}
	}

	@Override
	protected int _engineUpdate( byte[] in, int inOffset, int inLen, byte[] out, int outOffset) throws ShortBufferException {
		int existDataLen = bufferedLength;
		int blockLen = engineGetBlockSize();
		// threshold is how far buffered plus new data passes MaximunPaddedCipherText. Up to that
		// size everything is buffered and nothing is output, so the tail that doFinal's padding
		// step needs is still held.
		int threshold = existDataLen + inLen - MaximunPaddedCipherText;
		if ( threshold <= 0) {
			if ( in != null) {
				addToBufferedData( in, inOffset, inLen);
			}
			return 0;
		}

		int outLen = 0;
		int length;
		// Here the new input reaches past the threshold. Buffered blocks go out first, keeping
		// back 1 to blockLen bytes; these are joined in scratchBuffer with the first input bytes
		// to make one block. Example, blockLen 8, 10 buffered, 300 new: threshold 54 gives one
		// buffered block, one joined block (2+6) and five input blocks, so 56 out and 254 left.
		if ( existDataLen <= threshold) {
			length = 0;

			if ( existDataLen >= blockLen) {
				for ( ; length < existDataLen - blockLen; length += blockLen) {
					outLen += engineTransformBlock( bufferedData, length, blockLen, out, outOffset + outLen);
				}
			}

			length = existDataLen - length;
			int sustaindedLen = threshold - existDataLen;
			if ( blockLen - length <= sustaindedLen) {
				System.arraycopy( bufferedData, existDataLen - length, scratchBuffer, 0, length);
				System.arraycopy( in, inOffset, scratchBuffer, length, blockLen - length);
				outLen += engineTransformBlock( scratchBuffer, 0, blockLen, out, outOffset + outLen);
				int i;
				for ( i = blockLen - length + inOffset; i < sustaindedLen + inOffset; i += blockLen) {
					outLen += engineTransformBlock( in, i, blockLen, out, outOffset + outLen);
				}
				bufferedLength = 0;
				// Input from index i on becomes the new buffer.
				addToBufferedData( in, i, inLen - ( i - inOffset));
			} else {
				// Too little input to finish the joined block. The kept tail is compacted to the
				// front, which System.arraycopy does correctly even though the ranges overlap.
				int t = bufferedLength;
				bufferedLength = 0;
				addToBufferedData( bufferedData, t - length, length);
				addToBufferedData( in, inOffset, inLen);
			}
			return outLen;
		}

		// The threshold falls inside the buffer, so whole blocks covering it go out. Example,
		// blockLen 8, 250 buffered, 20 new: threshold 14, two blocks out, 254 kept.
		if ( threshold >= blockLen) {
			int i;
			for ( i = 0; i < threshold; i += blockLen) {
				outLen += engineTransformBlock( bufferedData, i, blockLen, out, outOffset + outLen);
			}
			length = bufferedLength;
			bufferedLength = 0;
			if ( i < length) {
				addToBufferedData( bufferedData, i, length - i);
			}
			addToBufferedData( in, inOffset, inLen);
			return outLen;
		}
		// Less than one block is past the threshold, so nothing is output yet.
		addToBufferedData( in, inOffset, inLen);

		return outLen;
	}

	@Override
	protected byte[] _engineUpdate( byte[] in, int inOffset, int inLen) {
		byte[] newBuff = null;
		byte[] buff = new byte[engineGetOutputSize( inLen)];
		int outLen = 0;
		try {
			// This signature declares no checked exception, so a ShortBufferException is printed
			// and wrapped in ProviderException.
			outLen = _engineUpdate( in, inOffset, inLen, buff, 0);
		} catch ( ShortBufferException sbe) {
			sbe.printStackTrace();
			throw new ProviderException( sbe);
		}
		if ( outLen < buff.length) {
			newBuff = new byte[outLen];
			System.arraycopy( buff, 0, newBuff, 0, outLen);
		} else {
			newBuff = buff;
		}

		return newBuff;
	}

	/**
	 * Appends at bufferedLength and returns the new length. A null source skips the copy, but the
	 * count still advances by length.
	 */
	protected final int addToBufferedData( byte[] in, int offset, int length) {
		if ( in != null && length != 0) {
			System.arraycopy( in, offset, bufferedData, bufferedLength, length);
		}
		bufferedLength += length;
		return bufferedLength;
	}

	/**
	 * Transforms one block at offset into out at outOffset and returns bytes written; callers add
	 * this to their output position.
	 */
	protected abstract int engineTransformBlock( byte[] in, int offset, int inLen, byte[] out, int outOffset) throws ShortBufferException;

	/**
	 * out needs bufferedLength free bytes from offset. The buffer is empty afterwards.
	 */
	protected final void getBufferedData( byte[] out, int offset) {
		System.arraycopy( bufferedData, 0, out, offset, bufferedLength);
		bufferedLength = 0;
	}

	/**
	 * Writes padlen bytes, each holding the low eight bits of padlen; mode 0 writes nothing.
	 */
	protected void getPadded( int padlen, byte[] in, int inOffset) {
		switch ( padding) {
			case 0:
				break;

			case 1:
			case 2:
				for ( int i = inOffset; i < inOffset + padlen; i++) {
					in[i] = ( byte) ( 0xFF & padlen);
				}
				break;
		}
	}

	/**
	 * Bytes to append, given how far the data runs past a block boundary. Mode 1 gives blockSize
	 * minus excess, 1 to blockSize. Mode 0 gives zero when aligned; any other value makes doFinal
	 * throw.
	 */
	protected int getPaddingLength( int excessLength) {
		int pad = blockSize - excessLength;

		switch ( padding) {
			case 1:
				if ( pad == 0) {
					pad += blockSize;
				}
				return pad;

			case 2:
				if ( tlsPaddingLength == 0) {
					if ( random == null) {
						random = new SecureRandom();
					}
					// With blockSize 8 the modulus is 31, so the count is 0 to 30 and the padding
					// at most 8+240 = 248 bytes, which fits one length byte.
					int r = random.nextInt() % ( MaximunPaddedCipherText / blockSize - 1);
					tlsPaddingLength = ( r < 0 ? -r : r);
				}
				return pad + tlsPaddingLength * blockSize;

			case 0:
				if ( excessLength == 0) {
					return excessLength;
				}
				if ( pad == 0) {
					pad += blockSize;
				}
				return pad;
		}

		return 0;
	}
}
