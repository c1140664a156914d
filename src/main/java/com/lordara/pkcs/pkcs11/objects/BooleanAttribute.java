/*
 * CK_BBOOL attribute whose setter stores a Boolean and marks the attribute present.
 */
package com.lordara.pkcs.pkcs11.objects;

/**
 * A CK_BBOOL attribute.
 */
public class BooleanAttribute extends PKCS11Attribute
{
	public BooleanAttribute(long type)
	{
		super(type);
	}

	public Boolean getBooleanValue()
	{
		return (Boolean) ckAttribute.value;
	}

	public void setBooleanValue(boolean value)
	{
		ckAttribute.value = Boolean.valueOf(value);
		setPresent(true);
	}
}
