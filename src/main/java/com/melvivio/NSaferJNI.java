/*
 * Declares the Java entry points of the native library nsafer: key pairs, signing and
 * verification, key derivation, encryption, Base64 and seed-driven generators. All work happens in
 * native code, and the methods are instance methods, so calls need an NSaferJNI object.
 */
package com.melvivio;

/*
 * NSaferJNI
 *
 * NSafer가 사용하는 네이티브 암호 라이브러리(libnsafer)의 JNI 래퍼.
 * */
public class NSaferJNI {
	static {
		// Runs once when the class is first initialized; if the library can't be found,
		// UnsatisfiedLinkError is thrown and the class can't be used.
		System.loadLibrary("nsafer");
	}

	public native byte[][] N_GenerateKeypair(int alg, int param);

	public native byte[] N_Sign(int alg, byte[] key, byte[] data);

	public native int N_Verify(int alg, byte[] key, byte[] data, byte[] signature);

	public native byte[] N_DeriveKey(int alg, int param, byte[] publickey, byte[] privatekey);

	public native byte[] N_Encrypt(int alg, byte[] key, byte[] data);

	public native byte[] N_Decrypt(int alg, byte[] key, byte[] data);

	public native String N_Base64Encode(byte[] data);

	public native byte[] N_Base64Decode(String data);

	public native byte[] N_GenPermutation(byte[] seed, int numObject);

	public native byte[] N_GenRandFromSeed(byte[] seed, int num);

	public native byte[] N_GenPadString(byte[] seed, int numObject, int maxPadSize);

	public native byte[] N_GenKeyGapString(byte[] seed, int numObject, int numGap);

	public native int N_GetStatusCode();
}
