/*
 * Implements the RC5 block cipher on top of BlockCipher, with word size, round count and IV taken
 * from an RC5ParameterSpec or from defaults. Init picks the word constants and mask and sets the
 * block to two words; setKey expands the key into the table S, which encryptBlock and decryptBlock
 * read. Words live in 64-bit longs and are cut to the active size with fMask after each step.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.spec.RC5ParameterSpec;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class RC5 extends BlockCipher {
	public RC5() {
		p16 = 47073L;
		q16 = 40503L;
		p32 = 3084996963L;
		q32 = 2654435769L;
		p64 = -5196783011329398165L;
		q64 = -7046029254386353131L;
		mask16 = 65535L;
		mask32 = 4294967295L;
		mask64 = -1L;
	}

	/**
	 * Reads wordBytes bytes little-endian, so the four bytes 01 02 03 04 give 0x04030201;
	 * writeWord is the inverse.
	 */
	long readWord(byte data[], int offset) {
		boolean earlyExit = Wrapper.earlyExit;
		long word = 0L;
		int i = 0;
		do {
			if (i >= wordBytes)
				break;
			word += (long) (data[i + offset] & 0xFF) << i * 8;
			i++;
			if (earlyExit)
				break;
		} while (true);

		return word;
	}

	void writeWord(long word, byte out[], int offset) {
		boolean earlyExit = Wrapper.earlyExit;
		int i = 0;
		do {
			if (i >= wordBytes)
				break;
			out[i + offset] = (byte) (word >>> i * 8 & 255L);
			i++;
			if (earlyExit)
				break;
		} while (true);
	}

	protected int decryptBlock(byte[] input, int inputOffset, int inputLen,
			byte output[], int outputOffset) {
		boolean earlyExit = Wrapper.earlyExit;

		// Runs the rounds in reverse. Each step subtracts the round key, rotates right by the
		// other word masked with wordSize - 1, and then XORs with that word.
		long wordA = readWord(input, inputOffset);
		long wordB = readWord(input, wordBytes + inputOffset);
		for (short i = round; i >= 1; i--) {
			long tempB = wordB - S[i * 2 + 1] & fMask;
			wordB = (tempB << wordSize - (wordSize - 1 & wordA)
					| tempB >>> (wordSize - 1 & wordA)) ^ wordA;

			wordA = (wordA & fMask) - S[i * 2] & fMask;

			wordA = ((wordA << wordSize - (wordSize - 1 & wordB)
					| wordA >>> (wordSize - 1 & wordB)) ^ wordB)
					& fMask;

			wordB &= fMask;

			if (earlyExit)
				break;
		}

		wordB -= S[1];
		wordA = (wordA - S[0] & fMask);
		wordB &= fMask;
		writeWord(wordA, output, outputOffset);
		writeWord(wordB, output, wordBytes + outputOffset);

		return wordBytes * 2;
	}

	protected int encryptBlock(byte input[], int inputOffset, int inputLen,
			byte output[], int outputOffset)
			throws IllegalBlockSizeException {
		boolean earlyExit = Wrapper.earlyExit;
		long wordA = readWord(input, inputOffset);
		long wordB = readWord(input, wordBytes + inputOffset);

		// Adds S[0] and S[1] before the rounds. Each round then rotates the XOR of both words left
		// by the other word masked with wordSize - 1 and adds the next round key.
		wordA = (wordA + S[0] & fMask);
		wordB = (wordB + S[1] & fMask);

		for (short i = 1; i <= round; i++) {
			wordA = (((wordA ^ wordB) << (wordSize - 1 & wordB) | (wordA ^ wordB) >>> wordSize - (wordSize - 1 & wordB)) & fMask)
					+ S[i * 2] & fMask;

			wordB = ((wordB ^ wordA) << (wordSize - 1 & wordA) | (wordB ^ wordA) >>> wordSize - (wordSize - 1 & wordA)) & fMask;

			wordB = wordB + S[i * 2 + 1] & fMask;

			if (earlyExit) {
				break;
			}
		}

		writeWord(wordA, output, outputOffset);
		writeWord(wordB, output, wordBytes + outputOffset);

		// Returns one block's length: 8 bytes for 32-bit words, 4 for 16-bit and 16 for 64-bit.
		return wordBytes * 2;
	}

	protected byte[] engineGetIV() {
		return ivec == null ? null : ivec.clone();
	}

	protected void engineInit(int opmode, Key key,
			AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		AlgorithmParameterSpec paramSpec = null;
		if (params != null) {
			try {
				paramSpec = params.getParameterSpec(RC5ParameterSpec.class);
			} catch (Exception e) {
				// Any failure to extract an RC5ParameterSpec is rethrown as
				// InvalidAlgorithmParameterException, with the cause's text appended.
				throw new InvalidAlgorithmParameterException(RC5.strings[0] + e);
			}
		}

		engineInit(opmode, key, paramSpec, random);
	}

	protected void engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException {
		// without parameters: RC5-32/12 on the default word size
		round = 12;
		P = p32;
		Q = q32;
		fMask = mask32;
		// Keeps the current wordBytes, which is 4 unless an earlier spec init changed it, so the
		// default block is 8 bytes.
		setBlockSize(wordBytes * 2);
		try {
			super.engineInit(opmode, key, (AlgorithmParameterSpec) null,
					random);
		} catch (InvalidAlgorithmParameterException e) {
		}

		// Each parameterless init draws a fresh random IV of one block, and engineGetIV returns a
		// copy of it.
		ivec = new byte[engineGetBlockSize()];
		random.nextBytes(ivec);
	}

	protected void engineInit(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		boolean earlyExit = Wrapper.earlyExit;
		if (params instanceof RC5ParameterSpec) {
			RC5ParameterSpec rc5 = (RC5ParameterSpec) params;
			round = (short) rc5.getRounds();
			version = rc5.getVersion();
			// Only version 16 is accepted; any other value is rejected before the word size is
			// read.
			if (version != 16) {
				throw new InvalidAlgorithmParameterException(RC5.strings[2] + version);
			}
			wordSize = (short) rc5.getWordSize();
			wordBytes = (short) (wordSize / 8);
			setBlockSize(wordBytes * 2);

			// Word sizes up to 16 take the 16-bit constants, up to 32 the 32-bit ones, and larger
			// sizes the 64-bit ones. For example, 64 gives wordBytes 8, a 16-byte block and an
			// all-ones mask.
			if (wordSize <= 16 && !earlyExit) {
				P = p16;
				Q = q16;
				fMask = mask16;
			} else if (wordSize <= 32 && !earlyExit) {
				P = p32;
				Q = q32;
				fMask = mask32;
			} else {
				P = p64;
				Q = q64;
				fMask = mask64;
			}

			byte iv[] = rc5.getIV();
			// If the spec has no IV, ivec keeps whatever an earlier init left there.
			if (iv != null)
				ivec = iv.clone();
			if (!earlyExit) {
				super.engineInit(opmode, key, (AlgorithmParameterSpec) null,
						random);

				return;
			}
		}

		throw new InvalidAlgorithmParameterException(RC5.strings[1]);
	}

	protected void setKey(Key key) throws InvalidKeyException {
		boolean earlyExit = Wrapper.earlyExit;
		byte encoded[] = key.getEncoded();
		short keyBytes = (short) encoded.length;
		// The key word count is the byte count rounded up to whole words, with a minimum of one. A
		// 16-byte key with 4-byte words gives (4 + 16 - 1) / 4 = 4 words, and an empty key gives a
		// single zero word.
		short keyWords = (short) (keyBytes != 0 && !earlyExit ? (wordBytes + keyBytes
				- 1)
				/ wordBytes : 1);
		long L[] = new long[keyWords];
		L[0] = 0L;

		for (int i = 0; i < keyBytes; i += wordBytes) {
			L[i / wordBytes] = readWord(encoded, i);
			if (earlyExit)
				break;
		}

		// S holds two round keys per round plus the two words used before and after the rounds, so
		// 12 rounds give 26 entries, each Q more than the last within fMask.
		short r = (short) ((round + 1) * 2);
		S = new long[r];
		S[0] = P;
		for (int i = 1; i < r; i++) {
			S[i] = S[i - 1] + Q;
			S[i] &= fMask;
			if (earlyExit)
				break;
		}

		// Mixes for three times the longer of S and L. With 12 rounds, a 16-byte key and 32-bit
		// words that is 3 * 26 = 78 steps, with i cycling through S and j through L.
		int niter = r >= keyWords && !earlyExit ? r : keyWords;
		int i = 0;

		int j = 0;

		long A = 0L;
		long B = 0L;

		for (int iter = 0; iter < niter * 3; iter++) {
			A = B + S[i] + A;
			A &= fMask;
			A = A >>> wordSize - (wordSize - 1 & 3) | A << 3;
			A &= fMask;
			S[i] = A;

			long sum = L[j] + A + B & fMask;
			// Rotates B left by (A + B) masked with wordSize - 1; L[j] takes the new value, so
			// later passes feed it back in.
			B = sum << (int) (A + B & wordSize - 1)
					| sum >>> (int) (wordSize - (B + A & wordSize - 1));
			B &= fMask;
			L[j] = B;
			i++;
			i = (short) (i % r);
			j++;
			j = (short) (j % keyWords);
			if (earlyExit)
				break;
		}

	}

	private static final String strings[];

	/**
	 * Word size in bits; wordBytes is kept at wordSize / 8, and a block is two words.
	 */
	protected short wordSize = 32;

	protected short wordBytes = 4;

	/**
	 * Key table filled by setKey; the block methods read S[0] through S[2 * round + 1].
	 */
	protected long S[];

	protected int version;

	protected byte ivec[] = null;

	protected short round;

	protected long P;

	protected long Q;

	/**
	 * Mask of the active word size, applied after each addition, subtraction and shift.
	 */
	protected long fMask;

	final long p16;

	final long q16;

	final long p32;

	final long q32;

	final long p64;

	final long q64;

	final long mask16;

	final long mask32;

	final long mask64;

	// Decodes the obfuscated string table.
	static {
		// Fills the three table entries in order 0, 1, 2, XOR-ing each char with a value picked by
		// its position modulo 5.
		String nameX = "",
				nameY[] = new String[3];
		String nameZ[] = nameY;
		int i = -1,
				j = 0;
		tryBlock: while (true) {
			char tempCharArray1[] = nameX.toCharArray();
			int element;
			int pos = 0,
					k = 0,
					length = tempCharArray1.length;
			if (length > 1 || length == 0)
				k = 1;
			while (true) {
				if (k == 0) {
					char chars[] = tempCharArray1;
					int at = pos;
					while (true) {
						char tempChar = tempCharArray1[at];
						switch (pos % 5) {
							case 0:
								element = 32;
								break;
							case 1:
								element = 29;
								break;
							case 2:
								element = 34;
								break;
							case 3:
								element = 83;
								break;
							default:
								element = 40;
								break;
						}
						tempCharArray1[at] = (char) (tempChar ^ element);
						pos++;
						if (length != 0)
							break;
						tempCharArray1 = chars;
						at = length;
					}
					tempCharArray1 = chars;
					k = 1;
					continue;
				}
				if (length <= pos) {
					String name = new String(tempCharArray1).intern();
					switch (i) {
						case 0:
							nameZ[j] = name;
							nameX = "";
							j = 2;
							nameZ = nameY;
							i = 1;
							continue tryBlock;
						case 1:
							nameZ[j] = name;
							break tryBlock;
						default:
							nameZ[j] = name;
							nameX = "";
							j = 1;
							nameZ = nameY;
							i = 0;
							continue tryBlock;
					}
				}
				k = 0;
			}
		}
		strings = nameY;
	}
}
