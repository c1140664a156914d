/*
 * Declares the Java form of the PKCS#11 function set, one method per C_ function. Slot, session,
 * object and key handles are passed as long values, and failures are reported as PKCS11Exception.
 * Mechanisms travel as CK_MECHANISM, as produced by Mechanism.toCK_MECHANISM, and object templates
 * travel as CK_ATTRIBUTE arrays. Following the standard, C_Initialize comes before the other calls
 * and C_Finalize after them. Each multi-part operation is started by its Init method before its
 * Update and Final calls on the same session.
 */
package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.pkcs.pkcs11.data.CK_INFO;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM_INFO;
import com.lordara.pkcs.pkcs11.data.CK_SESSION_INFO;
import com.lordara.pkcs.pkcs11.data.CK_SLOT_INFO;
import com.lordara.pkcs.pkcs11.data.CK_TOKEN_INFO;

public interface PKCS11 {


	void C_CloseAllSessions(long slotID) throws PKCS11Exception;
	void C_CloseSession(long sessionHandle) throws PKCS11Exception;
	void C_DecryptInit(long sessionHandle, CK_MECHANISM mechanism, long keyHandle) throws PKCS11Exception;
	/**
	 * Overloaded pairs recur throughout this interface. One form returns the output as a byte
	 * array; the other takes the caller's output array and a start offset, and returns a long
	 * instead.
	 */
	byte[] C_Decrypt(long sessionHandle, byte[] input, int inputOffset, int inputLength) throws PKCS11Exception;
	long C_Decrypt(long sessionHandle, byte[] input,int inputOffset, int inputLength, byte[] output, int outputOffset) throws PKCS11Exception;
	void C_DigestInit(long sessionHandle, CK_MECHANISM mechanism) throws PKCS11Exception;
	byte[] C_DigestFinal(long sessionHandle) throws PKCS11Exception;
	void C_DigestUpdate(long sessionHandle, byte[] input, int inputOffset, int inputLength) throws PKCS11Exception;
	byte[] C_Digest(long sessionHandle, byte[] input, int inputOffset, int inputLength) throws PKCS11Exception;
	void C_EncryptInit(long sessionHandle, CK_MECHANISM mechanism, long keyHandle) throws PKCS11Exception;
	long C_Encrypt(long sessionHandle, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws PKCS11Exception;
	byte[] C_Encrypt(long sessionHandle, byte[] input,int inputOffset, int inputLength) throws PKCS11Exception;
	long C_EncryptFinal(long sessionHandle, byte[] output, int outputOffset) throws PKCS11Exception;
	byte[] C_EncryptFinal(long sessionHandle) throws PKCS11Exception;
	long C_EncryptUpdate(long sessionHandle, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws PKCS11Exception;
	byte[] C_EncryptUpdate(long sessionHandle, byte[] input, int inputOffset, int inputLength) throws PKCS11Exception;
	void C_Finalize() throws PKCS11Exception;
	/**
	 * Used between C_FindObjectsInit and C_FindObjectsFinal on the same session. usMaxObjectCount
	 * caps how many handles one call returns.
	 */
	long[] C_FindObjects(long sessionHandle, long usMaxObjectCount) throws PKCS11Exception;
	void C_FindObjectsFinal(long sessionHandle) throws PKCS11Exception;
	void C_FindObjectsInit(long sessionHandle, CK_ATTRIBUTE[] template) throws PKCS11Exception;
	/**
	 * Returns nothing, so the array passed in is the only way the random bytes can come back.
	 */
	void C_GenerateRandom(long sessionHandle,
	byte[] randomData) throws PKCS11Exception;
	/**
	 * Takes attribute type codes and returns CK_ATTRIBUTE values for them, whereas
	 * C_SetAttributeValue takes full templates.
	 */
	CK_ATTRIBUTE[] C_GetAttributeValue(long sessionHandle, long objectHandle, long[] attributeTypes) throws PKCS11Exception;
	CK_INFO C_GetInfo() throws PKCS11Exception;
	CK_MECHANISM_INFO C_GetMechanismInfo(long slotID,long mechanismCode) throws PKCS11Exception;
	long[] C_GetMechanismList(long slotID) throws PKCS11Exception;
	long C_GetObjectSize(long sessionHandle,long objectHandle) throws PKCS11Exception;
	CK_SESSION_INFO C_GetSessionInfo(long sessionHandle) throws PKCS11Exception;
	CK_SLOT_INFO C_GetSlotInfo(long slotID) throws PKCS11Exception;
	long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception;
	CK_TOKEN_INFO C_GetTokenInfo(long slotID) throws PKCS11Exception;
	void C_InitToken(long slotID, byte[] pin, byte[] label) throws PKCS11Exception;
	void C_Initialize(boolean init) throws PKCS11Exception;
	void C_Login(long sessionHandle,long userType,byte[] pin) throws PKCS11Exception;
	void C_Logout(long sessionHandle) throws PKCS11Exception;
	/**
	 * Returns the new session handle that the session-based methods here take as sessionHandle.
	 */
	long C_OpenSession(long slotID, long flags, Object applicatonID, Object callback) throws PKCS11Exception;
	void C_SeedRandom(long sessionHandle, byte[] seed) throws PKCS11Exception;
	void C_SetAttributeValue(long sessionHandle,long objectHandle,CK_ATTRIBUTE[] template) throws PKCS11Exception;
	void C_SignInit(long sessionHandle,CK_MECHANISM mechanism,long keyHandle) throws PKCS11Exception;
	byte[] C_Sign(long sessionHandle, byte[] input,int inputOffset, int inputLength) throws PKCS11Exception;
	byte[] C_SignFinal(long sessionHandle) throws PKCS11Exception;
	void C_SignUpdate(long sessionHandle,byte[] input,int inputOffset, int inputLength) throws PKCS11Exception;
	/**
	 * The verification result comes back as a boolean, and the signature is given as its own array
	 * slice.
	 */
	boolean C_Verify(long sessionHandle,byte[] input, int inputOffset, int inputLength,
		byte[] signature, int sigOffset, int sigLength) throws PKCS11Exception;
	boolean C_VerifyFinal(long sessionHandle, byte[] signature, int offset, int length) throws PKCS11Exception;
	void C_VerifyInit(long sessionHandle, CK_MECHANISM mechanism, long keyHandle) throws PKCS11Exception;
	void C_VerifyUpdate(long sessionHandle, byte[] input, int offset, int length) throws PKCS11Exception;
	long C_CopyObject(long sessionHandle, long objectHandle,
	CK_ATTRIBUTE[] template) throws PKCS11Exception;
	long C_CreateObject(long sessionHandle,
	CK_ATTRIBUTE[] template) throws PKCS11Exception;
	long C_DecryptFinal(long sessionHandle, byte[] lastPart,
		int offset) throws PKCS11Exception;
	byte[] C_DecryptFinal(long sessionHandle) throws PKCS11Exception;
	long C_DecryptUpdate(long sessionHandle, byte[] encryptedData,
		int encryptedDataOffset, int encryptedDataLength,
		byte[] data, int dataOffset) throws PKCS11Exception;
	byte[] C_DecryptUpdate(long sessionHandle, byte[] encryptedData,
		int encryptedDataOffset, int encryptedDataLength) throws PKCS11Exception;
	void C_DestroyObject(long sessionHandle,
	long objectHandle) throws PKCS11Exception;
	long C_GenerateKey(long sessionHandle,
	CK_MECHANISM mechanism, CK_ATTRIBUTE[] template) throws PKCS11Exception;
	/**
	 * Takes separate templates for the public and private key, and returns the generated handles
	 * as a long array.
	 */
	long[] C_GenerateKeyPair(long sessionHandle,
	CK_MECHANISM mechanism, CK_ATTRIBUTE[] publicKeyTemplate,
	CK_ATTRIBUTE[] privateKeyTemplate) throws PKCS11Exception;
	/**
	 * Takes the wrapped key as an array slice and returns a key handle. C_WrapKey is its
	 * counterpart, returning the wrapped bytes.
	 */
	long C_UnwrapKey(long sessionHandle,
	CK_MECHANISM mechanism,
	long unwrappingKeyHandle,
	byte[] wrappedKey,
	int wrappedKeyOffset,
	int wrappedKeyLength,
	CK_ATTRIBUTE[] template) throws PKCS11Exception;
	byte[] C_WrapKey(
	long sessionHandle,
	CK_MECHANISM mechanism,
	long wrappingKeyHandle,
	long keyHandle) throws PKCS11Exception;

	/**
	 * Has the same signature as Object.finalize, which every implementing class already inherits.
	 */
	void finalize() throws Throwable;
};
