package com.lordara.pkcs.pkcs11.data;

/**
 * A mechanism code with its parameter (null or a byte[] such as an IV).
 */
public class CK_MECHANISM
{
	/**
	 * type holds the mechanism code; param stays null when the mechanism takes none.
	 */
	public long type;
	public Object param;
}
