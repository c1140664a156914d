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

	long readWord(byte tempIn[], int tempOffset) {
		boolean earlyExit = Wrapper.earlyExit;
		long longInt = 0L;
		int i = 0;
		do {
			if (i >= wordBytes)
				break;
			longInt += (long) (tempIn[i + tempOffset] & 0xFF) << i * 8;
			i++;
			if (earlyExit)
				break;
		} while (true);

		return longInt;
	}

	void writeWord(long tempWord, byte tempOut[], int tempOffset) {
		boolean earlyExit = Wrapper.earlyExit;
		int i = 0;
		do {
			if (i >= wordBytes)
				break;
			tempOut[i + tempOffset] = (byte) (tempWord >>> i * 8 & 255L);
			i++;
			if (earlyExit)
				break;
		} while (true);
	}

	protected int decryptBlock(byte[] tempBytes00, int tempNumber01, int tempLength,
			byte tempBytes02[], int tempOffset) {
		boolean earlyExit = Wrapper.earlyExit;

		long l1 = readWord(tempBytes00, tempNumber01);
		long l2 = readWord(tempBytes00, wordBytes + tempNumber01);
		for (short i = round; i >= 1; i--) {
			long tempB = l2 - S[i * 2 + 1] & fMask;
			l2 = (tempB << wordSize - (wordSize - 1 & l1)
					| tempB >>> (wordSize - 1 & l1)) ^ l1;

			l1 = (l1 & fMask) - S[i * 2] & fMask;

			l1 = ((l1 << wordSize - (wordSize - 1 & l2)
					| l1 >>> (wordSize - 1 & l2)) ^ l2)
					& fMask;

			l2 &= fMask;

			if (earlyExit)
				break;
		}

		l2 -= S[1];
		l1 = (l1 - S[0] & fMask);
		l2 &= fMask;
		writeWord(l1, tempBytes02, tempOffset);
		writeWord(l2, tempBytes02, wordBytes + tempOffset);

		return wordBytes * 2;
	}

	protected int encryptBlock(byte tempBytes00[], int tempNumber01, int tempLength,
			byte tempBytes03[], int tempOffset)
			throws IllegalBlockSizeException {
		boolean earlyExit = Wrapper.earlyExit;
		long l1 = readWord(tempBytes00, tempNumber01);
		long l2 = readWord(tempBytes00, wordBytes + tempNumber01);

		l1 = (l1 + S[0] & fMask);
		l2 = (l2 + S[1] & fMask);

		for (short i = 1; i <= round; i++) {
			l1 = (((l1 ^ l2) << (wordSize - 1 & l2) | (l1 ^ l2) >>> wordSize - (wordSize - 1 & l2)) & fMask)
					+ S[i * 2] & fMask;

			l2 = ((l2 ^ l1) << (wordSize - 1 & l1) | (l2 ^ l1) >>> wordSize - (wordSize - 1 & l1)) & fMask;

			l2 = l2 + S[i * 2 + 1] & fMask;

			if (earlyExit) {
				break;
			}
		}

		writeWord(l1, tempBytes03, tempOffset);
		writeWord(l2, tempBytes03, wordBytes + tempOffset);

		return wordBytes * 2;
	}

	protected byte[] engineGetIV() {
		return (byte[]) ivec.clone();
	}

	protected void engineInit(int opmode, Key tempKey,
			AlgorithmParameters tempParams, SecureRandom tempRandom)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		AlgorithmParameterSpec paramSpec = null;
		if (tempParams != null) {
			try {
				paramSpec = tempParams.getParameterSpec(RC5ParameterSpec.class);
			} catch (Exception e) {
				throw new InvalidAlgorithmParameterException(RC5.strings[0] + e);
			}
		}

		engineInit(opmode, tempKey, paramSpec, tempRandom);
	}

	protected void engineInit(int opmode, Key tempKey, SecureRandom tempRandom)
			throws InvalidKeyException {
		try {
			super.engineInit(opmode, tempKey, (AlgorithmParameterSpec) null,
					tempRandom);
		} catch (InvalidAlgorithmParameterException e) {
		}

		ivec = new byte[engineGetBlockSize()];
		tempRandom.nextBytes(ivec);
	}

	protected void engineInit(int opmode, Key tempKey,
			AlgorithmParameterSpec tempParams, SecureRandom tempRandom)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		boolean earlyExit = Wrapper.earlyExit;
		if (tempParams instanceof RC5ParameterSpec) {
			RC5ParameterSpec rc5 = (RC5ParameterSpec) tempParams;
			round = (short) rc5.getRounds();
			version = rc5.getVersion();
			if (version != 16) {
				throw new InvalidAlgorithmParameterException(RC5.strings[2] + version);
			}
			wordSize = (short) rc5.getWordSize();
			wordBytes = (short) (wordSize / 8);
			setBlockSize(wordBytes * 2);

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

			byte tempIV[] = rc5.getIV();
			if (tempIV != null)
				ivec = (byte[]) tempIV.clone();
			if (!earlyExit) {
				super.engineInit(opmode, tempKey, (AlgorithmParameterSpec) null,
						tempRandom);

				return;
			}
		}

		throw new InvalidAlgorithmParameterException(RC5.strings[1]);
	}

	protected void setKey(Key tempKey) throws InvalidKeyException {
		boolean earlyExit = Wrapper.earlyExit;
		byte encoded[] = tempKey.getEncoded();
		short keyBytes = (short) encoded.length;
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

		short r = (short) ((round + 1) * 2);
		S = new long[r];
		S[0] = P;
		for (int i = 1; i < r; i++) {
			S[i] = S[i - 1] + Q;
			S[i] &= fMask;
			if (earlyExit)
				break;
		}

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

	protected short wordSize = 32;

	protected short wordBytes = 4;

	protected long S[];

	protected int version;

	protected byte ivec[] = null;

	protected short round;

	protected long P;

	protected long Q;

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
