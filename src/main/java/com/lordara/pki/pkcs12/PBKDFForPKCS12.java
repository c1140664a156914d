/*
 * Derives key, IV or MAC key material from a password using the PKCS#12 method. A diversifier
 * block filled with the purpose byte is followed by the salt and password, each repeated to whole
 * 64-byte blocks. This buffer is hashed iterationCount times per output block, and the
 * salt-and-password blocks are adjusted between rounds.
 */
package com.lordara.pki.pkcs12;

import com.lordara.pki.pkcs5.PBEKey;
import com.lordara.pki.pkcs5.PBKDF;
import com.lordara.provider.AutoJCE;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.MessageDigest;

import javax.crypto.spec.PBEParameterSpec;

public class PBKDFForPKCS12 extends PBKDF {
	
	public static final byte MAC_KEY_MATERIAL = 0x03;
	public static final byte KEY_MATERIAL = 0x01;
	public static final byte INITIAL_VECTOR = 0x02;

	private int ceil(int sp, int v) {
		int ret = sp / v;
		if (sp % v != 0) ret++;
		return ret;
	}

	/**
	 * Fills splen bytes of tgt starting at offset by repeating src cyclically; for example, an
	 * 8-byte salt fills a 64-byte block with eight copies.
	 */
	public void genI(byte[] src, byte[] tgt, int offset, int splen) {
		for (int i = offset, j = 0; i < offset + splen; i++) {
			tgt[i] = src[j++];
			if (j >= src.length) j = 0;
		}
	}

	public byte[] process(PBEKey pbeKey, PBEParameterSpec pbeParameterSpec, MessageDigest messageDigest, int derivedKeyLength, byte purpose)
			throws InvalidParameterException {
		com.lordara.cryptox.spec.PBEParameterSpec pbeParameter = (com.lordara.cryptox.spec.PBEParameterSpec) (AutoJCE.toJCEX(pbeParameterSpec));
		return process(pbeKey, pbeParameter, messageDigest, derivedKeyLength, purpose);
	}

	public byte[] process(PBEKey pbeKey, com.lordara.cryptox.spec.PBEParameterSpec pbeParameter, MessageDigest messageDigest, int derivedKeyLength, byte purpose)
			throws InvalidParameterException {

		setSalt(pbeParameter.getSalt());
		setIterationCount(pbeParameter.getIterationCount());
		setDerivedKeyLength(derivedKeyLength);
		setPassword(pbeKey);

		int u, v;
		int s = salt.length;
		int p = password.length;
		// u is the digest output length and v the block size; algorithms other than SHA1, MD5 and
		// MD2 fall back to 20 and 64.
		if (messageDigest.getAlgorithm().equals("SHA1")) {
			u = 20;
			v = 64;
		} else if (messageDigest.getAlgorithm().equals("MD5") || messageDigest.getAlgorithm().equals("MD2")) {
			u = 16;
			v = 64;
		} else {
			u = 20;
			v = 64;
		}

		// Lengths round up to whole blocks; an empty password gives plen 0, so no password block
		// is appended.
		int slen = ceil(s, v) * 64;
		int plen = ceil(p, v) * 64;

		byte[] DI = new byte[64 + slen + plen];
		//D
		int i;
		for (i = 0; i < v; i++)
			DI[i] = purpose;
		//S
		genI(salt, DI, v, slen);
		//P
		genI(password, DI, v + slen, plen);
		// c is the number of hash outputs needed: dkLen 24 with u 20 gives c 2, and the second
		// round supplies the last 4 bytes before the break.
		int c = ceil(dkLen, u);
		int k = ceil(s, v) + ceil(p, v);
		byte[] Ij = new byte[v];
		byte[] B1 = new byte[v];
		BigInteger ONE = new BigInteger("1");

		byte[] itemp;
		byte[] Ai;

		int j;
		byte[] keymaterial = new byte[dkLen];
		int m = 0;
		for (i = 0; i < c; i++) 
		{
			Ai = messageDigest.digest(DI);
			for (j = 1; j < iterationCount; j++) {
				Ai = messageDigest.digest(Ai);
			}
			if (Ai.length > dkLen - m) 
			{
				System.arraycopy(Ai, 0, keymaterial, m, dkLen - m);
				m += dkLen - m;
			} 
			else 
			{
				System.arraycopy(Ai, 0, keymaterial, m, Ai.length);
				m += Ai.length;
			}
			
			if (dkLen - m == 0) break;

			// B: Ai repeated to fill v bytes
			genI(Ai, B1, 0, v);

			BigInteger BB = new BigInteger(1, B1).add(ONE);
			
			// each v-byte block Ij of I becomes (Ij + B + 1) mod 2^(8v)
			for (j = 0; j < k; j++) 
			{
				System.arraycopy(DI, 64 + j * 64, Ij, 0, v);
				itemp = new BigInteger(1, Ij).add(BB).toByteArray();
				

				// toByteArray can return v+1 bytes because of a carry or sign byte, which is
				// dropped to keep the sum modulo 2^(8v); a shorter result is right-aligned and
				// zero-padded on the left.
				if (itemp.length > v)
				{
					System.arraycopy(itemp, 1, DI, 64 + j * 64, v);
				}
				else if (itemp.length < v) 
				{
					System.arraycopy(itemp, 0, DI, 64 + j * 64 + 64 - itemp.length, itemp.length);
					for (int l = 0; l < v - itemp.length; l++) 
					{
						DI[64 + j * 64 + l] = 0x00;
					}
				}else{
					System.arraycopy(itemp, 0, DI, 64 + j * 64, v);
				}

			}
		}
		return keymaterial;	
	}

	public byte[] process() {
		return null;
	}
}
