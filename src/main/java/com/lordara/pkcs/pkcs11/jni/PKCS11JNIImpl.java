package com.lordara.pkcs.pkcs11.jni;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.pkcs.pkcs11.data.CK_INFO;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM_INFO;
import com.lordara.pkcs.pkcs11.data.CK_SESSION_INFO;
import com.lordara.pkcs.pkcs11.data.CK_SLOT_INFO;
import com.lordara.pkcs.pkcs11.data.CK_TOKEN_INFO;

import java.io.File;

/**
 * JavaNI 인터페이스.
 */
public final class PKCS11JNIImpl implements PKCS11
{
	/**
	 * Absolute path of the loaded library. equals and hashCode compare instances by this path, so
	 * two instances opened through different spellings of the same path compare equal.
	 */
	protected String libPath = null;

	/**
	 * Binds the native library at the given path. If binding fails, a PKCS11Exception is thrown
	 * and no instance is created.
	 */
	public PKCS11JNIImpl(String libraryPath) throws PKCS11Exception
	{
		// The native side receives the path exactly as given, relative or not. Resolving it to an
		// absolute path happens only afterwards, for comparison.
		connectLibrary(libraryPath);
		File f = new File(libraryPath);
		// A relative path is resolved against the current working directory at construction time.
		// Changing that directory later does not change this value.
		libPath = f.getAbsolutePath();
	}

    /**
     * Equal only when the other object is also a PKCS11JNIImpl with the same absolute library
     * path. Null or any other type gives false.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean r = false;
        if (o instanceof PKCS11JNIImpl)
        {
            System.err.println(libPath + " vs " + ((PKCS11JNIImpl)o).libPath);
            r = libPath.equals(((PKCS11JNIImpl)o).libPath);
        }

        return r;
    }

    public void finalize() throws Throwable
    {
        super.finalize();
    }

    /**
     * Kept consistent with equals by hashing the same absolute path. getAbsolutePath never returns
     * null, so this cannot throw once construction has finished.
     */
    public int hashCode()
    {
        return libPath.hashCode();
    }

    /* Connect the PKCS11 library. */
	private native void connectLibrary(String path) throws PKCS11Exception;

    /* Disconnect the PKCS11 library. */
	private native void disconnectLibrary();

    /** Native class method. */
	public native void C_CloseAllSessions(long slotID) throws PKCS11Exception;

	/** Native class method. */
	public native void C_CloseSession(long hSession)
		throws PKCS11Exception;

	/** Native class method. */
	public native long C_CopyObject(long hSession, long hObject,
									CK_ATTRIBUTE[] pTemplate)
		throws PKCS11Exception;

	/** Native class method. */
	public native long C_CreateObject(long hSession, CK_ATTRIBUTE[] pTemplate)
		throws PKCS11Exception;

	/** Native class method. */
	public native long C_Decrypt(long hSession, byte[] pEncryptedData,
								   int offset, int length,
								   byte[] pData, int dOffset)
		throws PKCS11Exception;

	/** Native class method. */
	public native byte[] C_Decrypt(long hSession, byte[] pEncryptedData,
						int offset, int length)
		throws PKCS11Exception;

	/** Native class method. */
	public native long C_DecryptFinal(long hSession, byte[] pLastPart,
									  int offset)
		throws PKCS11Exception;

	/** Native class method. */
	public native byte[] C_DecryptFinal(long hSession)
		throws PKCS11Exception;

	/** Native class method. */
	public native void C_DecryptInit(long hSession,
									 CK_MECHANISM pMechanism, long hKey)
		throws PKCS11Exception;

	/** Native class method. */
	public native long C_DecryptUpdate(long hSession,
										 byte[] pEncryptedPart, int offset,
										 int length, byte[] pPart, int pOffset)
		throws PKCS11Exception;

	/** Native class method. */
	public native byte[] C_DecryptUpdate(long hSession,
						byte[] pEncryptedPart, int offset, int length)
		throws PKCS11Exception;

	/** Native class method. */
	public native void C_DestroyObject(long hSession, long hObject)
		throws PKCS11Exception;

	/** Native class method. */
	public native byte[] C_Digest(long sess, byte[] data, int offset,
						int length) throws PKCS11Exception;

	/** Native class method. */
	public native byte[] C_DigestFinal(long sess) throws PKCS11Exception;

	/** Native class method. */
	public native void C_DigestInit(long sess, CK_MECHANISM mech)
		throws PKCS11Exception;

	/** Native class method. */
	public native void C_DigestUpdate(long sess, byte[] data, int offset,
									int length)
		throws PKCS11Exception;

	/** Native class method. */
	public native long C_Encrypt(long hSession,
									byte[] pData, int offset, int length,
									byte[] pEncryptedData, int eOffset)
		throws PKCS11Exception;

	/** Native class method. */
	public native byte[] C_Encrypt(long hSession, byte[] pData, int offset,
						int length)
		throws PKCS11Exception;

	/** Native class method. */
	public native long C_EncryptFinal(long hSession,
									 byte[] pLastEncryptedPart, int offset)
		throws PKCS11Exception;

	/** Native class method. */
	public native byte[] C_EncryptFinal(long hSession)
		throws PKCS11Exception;

	/** Native class method. */
	public native void C_EncryptInit(long hSession, CK_MECHANISM pMechanism,
									 long hKey)
		throws PKCS11Exception;

	/** Native class method. */
	public native long C_EncryptUpdate(long hSession,
										 byte[] pPart, int offset, int length,
										 byte[] pEncryptedPart, int eOffset)
		throws PKCS11Exception;

	/** Native class method. */
	public native byte[] C_EncryptUpdate(long hSession,
						   byte[] pPart, int offset, int length)
		throws PKCS11Exception;

	/** Native class method. */
	public native void C_Finalize()
		throws PKCS11Exception;

	/** Native class method. */
	public native long[] C_FindObjects(long hSession, long maxCount)
		throws PKCS11Exception;

	/** Native class method. */
	public native void C_FindObjectsFinal(long hSession)
		throws PKCS11Exception;

	/** Native class method. */
	public native void C_FindObjectsInit(long hSession,
										 CK_ATTRIBUTE[] pTemplate)
		throws PKCS11Exception;

	/** Native class method. */
	public native long C_GenerateKey(long hSession, CK_MECHANISM pMechanism,
									 CK_ATTRIBUTE[] pTemplate)
		throws PKCS11Exception;

	/** Native class method. */
	public native long[] C_GenerateKeyPair(long hSession,
										   CK_MECHANISM pMechanism,
										   CK_ATTRIBUTE[] pUblicKeyTemplate,
										   CK_ATTRIBUTE[] pPrivateKeyTemplate)
		throws PKCS11Exception;

	/** Native class method. */
	public native void C_GenerateRandom(long hSession, byte[] pRandomData)
		throws PKCS11Exception;

	/** Native class method. */
	public native CK_ATTRIBUTE[] C_GetAttributeValue(long hSession,
													 long hObject,
													 long[] types)
		throws PKCS11Exception;

	/** Native class method. */
	public native CK_INFO C_GetInfo()
		throws PKCS11Exception;

	/** Native class method. */
	public native CK_MECHANISM_INFO C_GetMechanismInfo(long slotID, long type)
		throws PKCS11Exception;

	/** Native class method. */
	public native long[] C_GetMechanismList(long slotID) throws PKCS11Exception;

	/** Native class method. */
	public native long C_GetObjectSize(long hsession, long hObject)
		throws PKCS11Exception;

	/** Native class method. */
	public native CK_SESSION_INFO C_GetSessionInfo(long hSession)
		throws PKCS11Exception;

	/** Native class method. */
	public native CK_SLOT_INFO C_GetSlotInfo(long name)
		throws PKCS11Exception;

	/** Native class method. */
	public native long[] C_GetSlotList(boolean presence)
		throws PKCS11Exception;

	/** Native class method. */
	public native CK_TOKEN_INFO C_GetTokenInfo(long name)
		throws PKCS11Exception;

	/** Native class method. */
	public native void C_InitToken(long slotID,
								   byte[] pPin, byte[] pLabel)
		throws PKCS11Exception;

	/** Native class method. */
	public native void C_Initialize(boolean requireNativeLocking) throws PKCS11Exception;

	/** Native class method. */
	public native void C_Login(long hSession, long userType, byte[] pPin)
		throws PKCS11Exception;

	/** Native class method. */
	public native void C_Logout(long hSession)
		throws PKCS11Exception;

	/** Native class method. */
	public native long C_OpenSession(long slotID, long flags,
									 Object pApplication, Object Notify)
		throws PKCS11Exception;

	/** Native class method. */
	public native void C_SeedRandom(long hSession, byte[] pSeed)
		throws PKCS11Exception;

	/** Native class method. */
	public native void C_SetAttributeValue(long hSession,
										   long hObject,
										   CK_ATTRIBUTE[] pattr)
		throws PKCS11Exception;

	/** Native class method. */
	public native byte[] C_Sign(long hSession, byte[] pData, int offset,
						int length)
		throws PKCS11Exception;

	/** Native class method. */
	public native byte[] C_SignFinal(long hSession)
		throws PKCS11Exception;

	/** Native class method. */
	public native void C_SignInit(long hSession, CK_MECHANISM pMechanism,
								  long hKey)
		throws PKCS11Exception;

	/** Native class method. */
	public native void C_SignUpdate(long hSession, byte[] pPart, int offset,
									int length)
		throws PKCS11Exception;

	/** Native class method. */
	public native long C_UnwrapKey(long hSession,
									CK_MECHANISM pMechanism, long
									hUnwrappingKey, byte[] pWrappedKey,
									int offset, int length,
									CK_ATTRIBUTE[] pTemplate)
		throws PKCS11Exception;

	/** Native class method. */
	public native boolean C_Verify(long hSession,
									  byte[] pData, int offset, int length,
									  byte[] pSignature,
									  int sOffset, int sLength)
		throws PKCS11Exception;

	/** Native class method. */
	public native boolean C_VerifyFinal(long hSession,
										byte[] pSignature,
										int offset, int length)
		throws PKCS11Exception;

    /** Native class method. */
	public native void C_VerifyInit(long hSession,
									CK_MECHANISM pMechanism,
									long hKey)
		throws PKCS11Exception;

	/** Native class method. */
	public native void C_VerifyUpdate(long hSession,
									  byte[] pPart, int offset, int length)
		throws PKCS11Exception;

	/** Native class method. */
	public native byte[] C_WrapKey(long hSession,
										CK_MECHANISM pMechanism,
										long hWrappingKey, long hKey)
		throws PKCS11Exception;
}
