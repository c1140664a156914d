package com.lordara.pkcs.pkcs11;

/**
 * A failed PKCS#11 call: either a CKR_* return value of the module or a message from the Java
 * side (whose error code is then -1).
 */
public class PKCS11Exception extends Exception
{
	/**
	 * -1 marks a message-only exception; toString and getErrorCode callers rely on that value.
	 */
	private long errorCode = -1L;

	public PKCS11Exception(String message)
	{
		super(message);
	}

	public PKCS11Exception(long errorCode)
	{
		// The message is the code in lower-case hex, e.g. 0xA0 gives "CKR 0xa0".
		super("CKR 0x" + Long.toHexString(errorCode));
		this.errorCode = errorCode;
	}

	public long getErrorCode()
	{
		return errorCode;
	}

	public String toString()
	{
		// A coded error prints only its hex code, not the message.
		if (errorCode == -1L)
			return "PKCS11Exception: " + getMessage();
		return "PKCS11Exception: error code 0x" + Long.toHexString(errorCode);
	}
}
