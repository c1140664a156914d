/*
 * Version pair printed as major.minor; major 2, minor 40 gives 2.40.
 */
package com.lordara.pkcs.pkcs11.data;

public class CK_VERSION
{
	public int major;
	public int minor;

	public String toString()
	{
		return major + "." + minor;
	}
}
