package com.lordara.pkcs.pkcs11.data;

/**
 * One attribute of a PKCS#11 template: the attribute type and its value (Boolean for CK_BBOOL,
 * Long for CK_ULONG, String or byte[] for byte strings). The JNI wrapper reads and writes these
 * fields by name.
 */
public class CK_ATTRIBUTE
{
	public long type;
	public Object value;

	public CK_ATTRIBUTE()
	{
	}

	public CK_ATTRIBUTE(long type, Object value)
	{
		this.type = type;
		this.value = value;
	}

	public long getLong()
	{
		// Throws ClassCastException when value is not a Number and NullPointerException when it is
		// null.
		return ((Number)value).longValue();
	}
}
