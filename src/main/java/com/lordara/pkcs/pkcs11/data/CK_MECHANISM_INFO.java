/*
 * Plain holder for a mechanism's minimum and maximum key sizes and flags.
 */
package com.lordara.pkcs.pkcs11.data;

public class CK_MECHANISM_INFO
{
	public long ulMinKeySize;
	public long ulMaxKeySize;
	public long flags;
}
