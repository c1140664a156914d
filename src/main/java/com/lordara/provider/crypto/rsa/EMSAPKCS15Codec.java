/*
 * Builds the encoded message 0x00 0x01, then padding, then 0x00, then a DigestInfo prefix followed
 * by the digest bytes, sized to emLen. The constructor chooses the prefix from the digest's
 * algorithm name, so each instance serves one algorithm. Both methods also read
 * RSAPKCS1v15Signature.controlFlag.
 */
package com.lordara.provider.crypto.rsa;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

/**
 * EMSA-PKCS1-v1_5 encoding for signature scheme.
 * 
 */

public class
EMSAPKCS15Codec implements Cloneable {
	
	/**
	 * These names are compared against MessageDigest.getAlgorithm(). Entry 0 is used instead as
	 * the exception message in encode.
	 */
	private static final String[] algorithmNames = new String[] {
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString("")
	};
	
	private final static byte[] digestInfoHeaderA = new byte[] {};
	
	private final static byte[] digestInfoHeaderB = new byte[] {};
	
	private final static byte[] digestInfoHeaderC = new byte[] {};
	
	private final static byte[] digestInfoHeaderD = new byte[] {};
	
	private final static byte[] digestInfoHeaderE = new byte[] {};
	
	private final static byte[] digestInfoHeaderF = new byte[] {};
	
	private
	MessageDigest digest;
	private
	int digestLength;
	private
	byte[] prefix;

	// restores a string table entry by xor-ing each char with a rotating mask
	private static String
	decodeString(String s) {
		// The mask repeats every five characters, and positions 0 and 4 in each group use the same
		// value.
		char[] cs = s.toCharArray();
		for (int x = 0; x < cs.length; x++) {
			int mask;
			switch (x % 5) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 94;
					break;
				case 2:
					mask = 26;
					break;
				case 3:
					mask = 4;
					break;
				default:
					mask = 65;
					break;
			}
			cs[x] = (char)(cs[x] ^ mask);
		}
		return new String(cs).intern();
	}

	public
	EMSAPKCS15Codec(MessageDigest digest) {
		this.digest = digest;
		digestLength = digest.getDigestLength();
		String algorithmName = digest.getAlgorithm();
		boolean flag = RSAPKCS1v15Signature.controlFlag;
		// Several names can share one prefix. While controlFlag is false, the first match returns.
		// Otherwise the checks fall through to the exception, which is also where any unmatched
		// name ends.
		if(algorithmName.equals(algorithmNames[6])) {
			prefix = digestInfoHeaderA;
			if (!flag)
				return;
		}
		if(algorithmName.equals(algorithmNames[3])) {
			prefix = digestInfoHeaderB;
			if (!flag)
				return;
		}
		if(algorithmName.equals(algorithmNames[8])) {
			prefix = digestInfoHeaderC;
			if (!flag)
				return;
		}
		if(algorithmName.equals(algorithmNames[9]) ||
			algorithmName.equals(algorithmNames[4])) {
			prefix = digestInfoHeaderD;
			if (!flag)
				return;
		}
		if(algorithmName.equals(algorithmNames[7]) ||
			algorithmName.equals(algorithmNames[2])) {
			prefix = digestInfoHeaderE;
			if (!flag)
				return;
		}
		if(algorithmName.equals(algorithmNames[1]) ||
			algorithmName.equals(algorithmNames[5])) {
			prefix = digestInfoHeaderF;
			if (!flag)
				return;
		}
		//기타
		throw new UnsupportedOperationException();
	}

	@Override
	public Object
	clone() throws CloneNotSupportedException {
		// Only the digest is cloned, and the new codec is built from it, so the prefix is chosen
		// again rather than copied.
		return new EMSAPKCS15Codec((MessageDigest)this.digest.clone());
	}

	public byte[]
	encode(byte[] data, int emLen) {
		boolean flag = RSAPKCS1v15Signature.controlFlag;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(prefix, 0, prefix.length);
		baos.write(data, 0, data.length);

		byte[] rslt = baos.toByteArray();
		// For emLen 256 with a 51-byte prefix plus digest, ps_len is 202 and the output is 2 + 202
		// + 1 + 51 = 256 bytes.
		int ps_len = emLen - rslt.length - 3;
		int data_len = rslt.length;

		// At least eight padding bytes are required. This check runs before ps is allocated, so a
		// negative ps_len never reaches the array.
		if(emLen < (data_len + 11)) {
			throw new IllegalArgumentException(algorithmNames[0]);
		}

		byte[] ps = new byte[ps_len];

		int i = 0;
		// With controlFlag false, every padding byte becomes 0xff. With it true, only the first
		// byte is set and the rest stay zero.
		while(i < ps.length) {
			ps[i] = (byte)0xff;
			i++;
			if (flag)
				break;
		}

		baos.reset();
		baos.write(0x00);
		baos.write(0x01);
		baos.write(ps, 0, ps.length);
		baos.write(0x00);
		baos.write(rslt, 0, data_len);

		byte[] result = baos.toByteArray();
		baos.reset();

		return result;
	}
}
