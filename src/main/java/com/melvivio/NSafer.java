/*
 * Runs a key agreement on top of the NSaferJNI native calls, then uses the agreed key for
 * encryption and for seeded value generation. Each exchange variant gets a key pair from
 * N_GenerateKeypair and may first check the peer's key with N_Verify against passwd. It then
 * passes the peer public key and its own private key to N_DeriveKey. A successful derive fills
 * securekey, copies it into seed and computes hseed from seed, so encrypt, decrypt and the Gen
 * methods depend on an exchange or setSeed having succeeded on the same instance. Exchanges take
 * Base64 strings, raw arrays, length-prefixed data streams or line-based text streams.
 */
package com.melvivio;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/*
* NSafer
*
* 키 생성, 키 교환(DeriveZ), 암호화/복호화를 NSaferJNI로 처리한다.
* */
public class NSafer {
	// Private area
	private byte[] privatekey;
	/**
	 * Key from the last successful N_DeriveKey or from setSeed, used directly by encrypt, decrypt
	 * and GenPermutation; a failed derive sets it to null.
	 */
	private byte[] securekey;
	/**
	 * Separate copy of securekey, so IncrSeed and DecrSeed can shift it without altering the
	 * encryption key.
	 */
	private byte[] seed;
	/**
	 * Computed from seed by N_Sign, then replaced by N_Sign of itself on each GenPermutationChar
	 * and GenKeyGapString call, so its value depends on how many such calls were made.
	 */
	private byte[] hseed;
	/**
	 * The same bytes go into every N_Sign and N_Verify call in this class.
	 */
	private byte[] passwd = "0123456789abcdef".getBytes();
	/**
	 * Base64 of this side's public key, set only by the Responder variants; the signing variants
	 * append the Base64 signature to it.
	 */
	private String publickey = "";
	private String signature = "";

	/** NSafer NDK Wrapper **/
	private NSaferJNI nsaferJNI = new NSaferJNI();

	/**
	 * Returns {Base64 public key, Base64 N_Sign output over that key}, or null if either half of
	 * the pair is missing. The private half stays in privatekey for the two-argument
	 * Initiator_DeriveZ, so both must run on the same instance.
	 */
	public String[] Initiator_KeyGen()
	{
		String[] retVal = new String[2];
		/*
		Key Pair 생성, 서명값 생성
		* */
		byte [][] ecckeypair = nsaferJNI.N_GenerateKeypair(3,  2);

		// On this failure privatekey keeps whatever value it had before.
		if (ecckeypair[0] == null || ecckeypair[1] == null){
			println("fail to N_GenerateKeypair - Status code: " + nsaferJNI.N_GetStatusCode());
			retVal = null;
		} else {
			byte [] signature = nsaferJNI.N_Sign(7,  passwd, ecckeypair[0]);

			retVal[0] = nsaferJNI.N_Base64Encode(ecckeypair[0]);
			// public key : ecckeypair[0]
			retVal[1] = nsaferJNI.N_Base64Encode(signature);
			// 서명값 : signature
			privatekey = ecckeypair[1];
			// private key :  ecckeypair[1]
		}

		return retVal;
	}

	/**
	 * Uses the stored privatekey, which stays null until Initiator_KeyGen succeeds. Nothing is
	 * returned, so failure shows only in securekey or the log.
	 */
	public void Initiator_DeriveZ(String spublickey, String ssignature) {
		byte[] publickey = N_Base64Decode(spublickey);
		byte[] signature = N_Base64Decode(ssignature);

		// A result of 0 counts as rejection; the early return leaves securekey, seed and hseed
		// unchanged.
		if (nsaferJNI.N_Verify(7, passwd, publickey, signature) == 0) {
			println("fail to N_Verify - Status code: " + nsaferJNI.N_GetStatusCode());
			return;
		}

		securekey = nsaferJNI.N_DeriveKey(3,
				2,
				publickey,
				privatekey);
		// On failure securekey becomes null while seed and hseed keep their previous values.
		if (securekey == null){
			println("fail to N_DeriveKey - Status code: " + nsaferJNI.N_GetStatusCode());
		} else {
			seed = securekey.clone();
			hseed = nsaferJNI.N_Sign(7, passwd, seed);
		}

		return;
	}


	/**
	 * Same steps as the two-argument form, but with a caller-supplied private key instead of the
	 * stored field.
	 */
	public void Initiator_DeriveZ(String sPublickey, String sSignature, byte[] privatekey) {
		byte[] publickey = N_Base64Decode(sPublickey);
		byte[] signature = N_Base64Decode(sSignature);

		if (nsaferJNI.N_Verify(7, passwd, publickey, signature) == 0) {
			println("fail to N_Verify - Status code: " + nsaferJNI.N_GetStatusCode());
			return;
		}

		securekey = nsaferJNI.N_DeriveKey(3,
				2,
				publickey,
				privatekey);
		if (securekey == null){
			println("fail to N_DeriveKey - Status code: " + nsaferJNI.N_GetStatusCode());
		} else {
			seed = securekey.clone();
			hseed = nsaferJNI.N_Sign(7, passwd, seed);
		}

		return;
	}

	/**
	 * Derives from the Base64 peer key with no signature check.
	 */
	public void Initiator_DeriveZ(String sPublickey, byte[] privatekey) {
		byte[] publickey = N_Base64Decode(sPublickey);

		securekey = nsaferJNI.N_DeriveKey(3,
				2,
				publickey,
				privatekey);
		if (securekey == null){
			println("fail to N_DeriveKey - Status code: " + nsaferJNI.N_GetStatusCode());
		} else {
			seed = securekey.clone();
			hseed = nsaferJNI.N_Sign(7, passwd, seed);
		}

		return;
	}

	/**
	 * Raw-array form of the derive: no Base64 decoding and no verification.
	 */
	public void Initiator_DeriveZ(byte[] publickey, byte[] privatekey) {

		securekey = nsaferJNI.N_DeriveKey(3,
				2,
				publickey,
				privatekey);
		if (securekey == null){
			println("fail to N_DeriveKey - Status code: " + nsaferJNI.N_GetStatusCode());
		} else {
			seed = securekey.clone();
			hseed = nsaferJNI.N_Sign(7, passwd, seed);
		}

		return;
	}

	/**
	 * Verifies the initiator's key and signature, makes a fresh pair, derives from the initiator's
	 * public key and the new private key, and returns {Base64 own public key, Base64 signature}.
	 * Any failing step returns null, and the new private key is not kept.
	 */
	public String[] Responder_KeyGen_DeriveZ(String spublickey, String ssignature) {
		byte[] publickey = N_Base64Decode(spublickey);
		byte[] signature = N_Base64Decode(ssignature);
		String[] retVal = new String[2];

		if (nsaferJNI.N_Verify(7,  passwd,  publickey,  signature) == 0) {
			println("fail to N_Verify - Status code: " + nsaferJNI.N_GetStatusCode());
			return null;
		}

		byte [][] ecckeypair = nsaferJNI.N_GenerateKeypair(3,  2);

		if (ecckeypair[0] == null || ecckeypair[1] == null){
			println("fail to N_GenerateKeypair - Status code: " + nsaferJNI.N_GetStatusCode());
			retVal = null;
		} else {
			securekey = nsaferJNI.N_DeriveKey(3,
					2,
					publickey,
					ecckeypair[1]);
			if (securekey == null){
				println("fail to N_DeriveKey - Status code: " + nsaferJNI.N_GetStatusCode());
				retVal = null;
			} else {
				seed = securekey.clone();
				hseed = nsaferJNI.N_Sign(7, passwd, seed);

				// The local signature variable is reused, so from here it holds this side's value,
				// not the received one.
				signature = nsaferJNI.N_Sign(7, passwd, ecckeypair[0]);

				retVal[0] = nsaferJNI.N_Base64Encode(ecckeypair[0]);
				retVal[1] = nsaferJNI.N_Base64Encode(signature);
			}
		}

		return retVal;
	}

	/**
	 * Writes its public key, then its signature, each as a 4-byte big-endian length from writeInt
	 * followed by the bytes; a 3-byte key goes out as 00 00 00 03 and then the three bytes. It
	 * then blocks reading the peer's pair in the same format.
	 */
	public void Initiator(DataInputStream idata_stream, DataOutputStream odata_stream)
		throws IOException
	{
		int public_key_length;
		int signature_length;
		byte[] publickey;
		byte[] signature;

		byte [][] ecckeypair = nsaferJNI.N_GenerateKeypair(3,  2);

		// If key generation fails, nothing is written or read.
		if (ecckeypair[0] == null || ecckeypair[1] == null){
			println("fail to N_GenerateKeypair - Status code: " + nsaferJNI.N_GetStatusCode());
		} else {
			signature = nsaferJNI.N_Sign(7,  passwd, ecckeypair[0]);
			odata_stream.writeInt(ecckeypair[0].length);
			odata_stream.write(ecckeypair[0]);
			odata_stream.writeInt(signature.length);
			odata_stream.write(signature);

			// The peer's length is used unchecked; a negative value makes new byte[] throw
			// NegativeArraySizeException.
			public_key_length = idata_stream.readInt();
			publickey = new byte[public_key_length];
			idata_stream.readFully(publickey, 0, public_key_length);

			signature_length = idata_stream.readInt();
			signature = new byte[signature_length];
			idata_stream.readFully(signature, 0, signature_length);

			if (nsaferJNI.N_Verify(7, passwd, publickey, signature) == 0) {
				println("fail to N_Verify - Status code: " + nsaferJNI.N_GetStatusCode());
				return;
			}

			securekey = nsaferJNI.N_DeriveKey(3,
					2,
					publickey,
					ecckeypair[1]);
			if (securekey == null){
				println("fail to N_DeriveKey - Status code: " + nsaferJNI.N_GetStatusCode());
			} else {
				seed = securekey.clone();
				hseed = nsaferJNI.N_Sign(7, passwd, seed);
			}
		}

		return;
	}

	/**
	 * Derives without any signature check, and stores the Base64 own public key for GetPublicKey
	 * only when the derive succeeds.
	 */
	public void Responder(String sPublickey)
	{
		byte[] publickey = N_Base64Decode(sPublickey);

		byte [][] ecckeypair = nsaferJNI.N_GenerateKeypair(3,  2);

		if (ecckeypair[0] == null || ecckeypair[1] == null){
			println("fail to N_GenerateKeypair - Status code: " + nsaferJNI.N_GetStatusCode());
		} else {
			securekey = nsaferJNI.N_DeriveKey(3,
					2,
					publickey,
					ecckeypair[1]);
			if (securekey == null){
				println("fail to N_DeriveKey - Status code: " + nsaferJNI.N_GetStatusCode());
			} else {
				seed = securekey.clone();
				hseed = nsaferJNI.N_Sign(7, passwd, seed);
				this.publickey = nsaferJNI.N_Base64Encode(ecckeypair[0]);
			}
		}

		return;
	}

	/**
	 * Reads only a length-prefixed public key with no signature. It replies with its own
	 * length-prefixed key only after a successful derive, so on failure the peer receives nothing.
	 */
	public void Responder(DataInputStream idata_stream, DataOutputStream odata_stream)
			throws IOException
	{
		int public_key_length;
		byte[] publickey;

		public_key_length = idata_stream.readInt();
		publickey = new byte[public_key_length];
		idata_stream.readFully(publickey, 0, public_key_length);

		byte [][] ecckeypair = nsaferJNI.N_GenerateKeypair(3,  2);

		if (ecckeypair[0] == null || ecckeypair[1] == null){
			println("fail to N_GenerateKeypair - Status code: " + nsaferJNI.N_GetStatusCode());
		} else {
			securekey = nsaferJNI.N_DeriveKey(3,
					2,
					publickey,
					ecckeypair[1]);
			if (securekey == null){
				println("fail to N_DeriveKey - Status code: " + nsaferJNI.N_GetStatusCode());
			} else {
				odata_stream.writeInt(ecckeypair[0].length);
				odata_stream.write(ecckeypair[0]);
				seed = securekey.clone();
				hseed = nsaferJNI.N_Sign(7, passwd, seed);
				this.publickey = nsaferJNI.N_Base64Encode(ecckeypair[0]);
			}
		}

		return;
	}

	/**
	 * Signed stream exchange: reads key and signature, verifies them, then writes its own key and
	 * signature in the same length-prefixed format.
	 */
	public void Responder_Sign(DataInputStream idata_stream, DataOutputStream odata_stream)
			throws IOException
	{
		int public_key_length;
		int signature_length;
		byte[] publickey;
		byte[] signature;

		public_key_length = idata_stream.readInt();
		publickey = new byte[public_key_length];
		idata_stream.readFully(publickey, 0, public_key_length);

		signature_length = idata_stream.readInt();
		signature = new byte[signature_length];
		idata_stream.readFully(signature, 0, signature_length);

		if (nsaferJNI.N_Verify(7, passwd, publickey, signature) == 0) {
			println("fail to N_Verify - Status code: " + nsaferJNI.N_GetStatusCode());
			return;
		}

		byte [][] ecckeypair = nsaferJNI.N_GenerateKeypair(3,  2);

		if (ecckeypair[0] == null || ecckeypair[1] == null){
			println("fail to N_GenerateKeypair - Status code: " + nsaferJNI.N_GetStatusCode());
		} else {
			securekey = nsaferJNI.N_DeriveKey(3,
					2,
					publickey,
					ecckeypair[1]);
			if (securekey == null){
				println("fail to N_DeriveKey - Status code: " + nsaferJNI.N_GetStatusCode());
			} else {
				signature = nsaferJNI.N_Sign(7, passwd, ecckeypair[0]);
				// Logs the status code left by the N_Sign call just made.
				println("Sign result:" + nsaferJNI.N_GetStatusCode());
				odata_stream.writeInt(ecckeypair[0].length);
				odata_stream.write(ecckeypair[0]);

				odata_stream.writeInt(signature.length);
				odata_stream.write(signature);

				seed = securekey.clone();
				hseed = nsaferJNI.N_Sign(7, passwd, seed);
				// The two Base64 strings are joined with no separator, so GetPublicKey returns key
				// and signature as one string.
				this.publickey = nsaferJNI.N_Base64Encode(ecckeypair[0]) + nsaferJNI.N_Base64Encode(signature);
			}
		}

		return;
	}

	/**
	 * Text variant: one Base64 line in, one Base64 line out. A null from readLine at end of stream
	 * goes straight to N_Base64Decode.
	 */
	public void Responder(BufferedReader reader, PrintWriter writer)
			throws IOException
	{
		String sPublickey = reader.readLine();
		byte[] publickey = nsaferJNI.N_Base64Decode(sPublickey);

		byte [][] ecckeypair = nsaferJNI.N_GenerateKeypair(3,  2);

		if (ecckeypair[0] == null || ecckeypair[1] == null){
			println("fail to N_GenerateKeypair - Status code: " + nsaferJNI.N_GetStatusCode());
		} else {
			securekey = nsaferJNI.N_DeriveKey(3,
					2,
					publickey,
					ecckeypair[1]);
			if (securekey == null){
				println("fail to N_DeriveKey - Status code: " + nsaferJNI.N_GetStatusCode());
			} else {
				this.publickey = nsaferJNI.N_Base64Encode(ecckeypair[0]);
				writer.println(this.publickey);
				seed = securekey.clone();
				hseed = nsaferJNI.N_Sign(7, passwd, seed);
			}
		}

		return;
	}

	/**
	 * Two-line form of the signed exchange: reads a key line then a signature line, and writes its
	 * own key line then signature line.
	 */
	private void Responder_Sign(BufferedReader reader, PrintWriter writer)
			throws IOException
	{
		String sPublickey = reader.readLine();
		String sSignature = reader.readLine();

		byte[] publickey = nsaferJNI.N_Base64Decode(sPublickey);
		byte[] signature = nsaferJNI.N_Base64Decode(sSignature);

		if (nsaferJNI.N_Verify(7, passwd, publickey, signature) == 0) {
			println("fail to N_Verify - Status code: " + nsaferJNI.N_GetStatusCode());
			return;
		}

		byte [][] ecckeypair = nsaferJNI.N_GenerateKeypair(3,  2);

		if (ecckeypair[0] == null || ecckeypair[1] == null){
			println("fail to N_GenerateKeypair - Status code: " + nsaferJNI.N_GetStatusCode());
		} else {
			securekey = nsaferJNI.N_DeriveKey(3,
					2,
					publickey,
					ecckeypair[1]);
			if (securekey == null){
				println("fail to N_DeriveKey - Status code: " + nsaferJNI.N_GetStatusCode());
			} else {
				signature = nsaferJNI.N_Sign(7, passwd, ecckeypair[0]);
				println("Sign result:" + nsaferJNI.N_GetStatusCode());
				this.publickey = nsaferJNI.N_Base64Encode(ecckeypair[0]);
				this.signature = nsaferJNI.N_Base64Encode(signature);
				writer.println(this.publickey);
				writer.println(this.signature);
				seed = securekey.clone();
				hseed = nsaferJNI.N_Sign(7, passwd, seed);
				// This runs after both lines are written, so the peer gets the key alone while
				// this.publickey becomes key plus signature.
				this.publickey += this.signature;
			}
		}

		return;
	}

	/**
	 * Reads securekey and changes no state, unlike GenPermutationChar.
	 */
	public byte[] GenPermutation(int numObject) {

		byte[] retVal = nsaferJNI.N_GenPermutation(securekey, numObject);

		return retVal;
	}

	/**
	 * hseed is advanced before use, so even the first call uses N_Sign of the initial hseed.
	 */
	public byte[] GenPermutationChar(int numObject) {
		hseed = nsaferJNI.N_Sign(7, passwd, hseed);
		byte[] retVal = nsaferJNI.N_GenPermutation(hseed, numObject);
		return retVal;
	}

	/**
	 * Uses seed as it stands, so results change after IncrSeed, DecrSeed or GenPadString.
	 */
	public byte[] GenRandFromSeed(int num)
	{
		byte[] retVal = nsaferJNI.N_GenRandFromSeed(seed, num);

		return retVal;
	}

	public byte[] GenPadString(int numObject, int maxPadSize)
	{
		// 17 % 7 = 3, so each call raises seed[3] by one before generating.
		IncrSeed(17);

		byte[] retVal = nsaferJNI.N_GenPadString(seed, numObject, maxPadSize);

		return retVal;
	}

	/**
	 * Advances the same hseed value as GenPermutationChar, so calls to either change what the
	 * other gets. A null result is logged with the status code and returned as is.
	 */
	public byte[] GenKeyGapString(int numObject, int numGap) {

		hseed = nsaferJNI.N_Sign(7, passwd, hseed);

		byte[] ret = nsaferJNI.N_GenKeyGapString(hseed, numObject, numGap);
		if( ret == null )
			println("N_GetStatusCode" , nsaferJNI.N_GetStatusCode() + "");
		return ret;
	}

	/**
	 * Changes seed[num % 7], so seed needs at least 7 bytes. num must not be negative, because -1
	 * % 7 is -1, and a byte at 127 wraps to -128. Does nothing while seed is null.
	 */
	public void IncrSeed(int num){
		if (seed != null){
			seed[(num % 7)]++;
		}
	}
	/**
	 * Steps the same index down, so DecrSeed(17) undoes IncrSeed(17), even across a wrap.
	 */
	public void DecrSeed(int num){
		if (seed != null){
			seed[(num % 7)]--;
		}
	}

	/**
	 * Returns the N_Encrypt output over securekey Base64-encoded; decrypt takes this form.
	 */
	public String encrypt(byte[] srcdata){
		byte[] encdata = nsaferJNI.N_Encrypt(5,
				securekey,
				srcdata);
		return N_Base64Encode(encdata);
	}

	/**
	 * Reverses encrypt: Base64-decodes, then calls N_Decrypt with the same first argument and
	 * securekey.
	 */
	public byte[] decrypt(String StrData){
		byte[] encdata = N_Base64Decode(StrData);
		byte[] decdata = nsaferJNI.N_Decrypt(5,
				securekey,
				encdata);

		return decdata;
	}

	public String GetPublicKey()
	{
		return this.publickey;
	}

	public byte[] N_Base64Decode(String StrData){
		return nsaferJNI.N_Base64Decode(StrData);
	}

	public String N_Base64Encode(byte[] ByteData){
		return nsaferJNI.N_Base64Encode(ByteData);
	}

	/**
	 * Prints to standard output and also to the Android info log under a fixed tag.
	 */
	private void println(String s) {
		System.out.println(s);
		Log.i("############### N-Filter::NSafer ###############", s);
	}

	/**
	 * Verbose log whose tag embeds the given tag; nothing goes to standard output.
	 */
	private void println(String tag, String msg) {
		Log.v("############### N-Filter::" + tag + " ###############", msg);
	}

	/**
	 * Returns seed, not securekey, and returns the array itself, so changes made by the caller
	 * alter this object's seed.
	 */
	public byte[] getSecurekey() {
		return seed;
	}

	// 전달받은 키로 securekey, seed, hseed를 설정
	public void setSeed(byte[] b) {
		// Keeps the caller's array as securekey without copying it, while seed gets its own copy;
		// a null argument throws at clone.
		securekey = b;
		seed = securekey.clone();
		hseed = nsaferJNI.N_Sign(7, passwd, seed);
	}
}
