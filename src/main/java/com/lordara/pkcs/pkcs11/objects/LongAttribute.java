/*
 * CK_ULONG attribute; the getter accepts any Number, the setter stores a Long and marks it
 * present.
 */
package com.lordara.pkcs.pkcs11.objects;

/**
 * A CK_ULONG attribute.
 */
public class LongAttribute extends PKCS11Attribute
{
	public LongAttribute(long type)
	{
		super(type);
	}

	public long getLongValue()
	{
		return ((Number) ckAttribute.value).longValue();
	}

	public void setLongValue(long value)
	{
		ckAttribute.value = Long.valueOf(value);
		setPresent(true);
	}
}
