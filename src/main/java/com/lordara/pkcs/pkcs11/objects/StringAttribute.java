package com.lordara.pkcs.pkcs11.objects;

import java.nio.charset.StandardCharsets;

/**
 * A UTF-8 text attribute such as CKA_LABEL; the token returns it as bytes, a caller sets it as a
 * String.
 */
public class StringAttribute extends PKCS11Attribute
{
	public StringAttribute(long type)
	{
		super(type);
	}

	public String getStringValue()
	{
		// The value is a byte[] when read from the token and a String when set through this class;
		// both come back as a String.
		Object v = ckAttribute.value;
		if (v instanceof byte[])
			return new String((byte[]) v, StandardCharsets.UTF_8);
		return (String) v;
	}

	public void setStringValue(String value)
	{
		ckAttribute.value = value;
		// A null value marks the attribute absent, so it is left out of any attribute list.
		setPresent(value != null);
	}
}
