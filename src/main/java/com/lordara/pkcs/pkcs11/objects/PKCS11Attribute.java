package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;

/**
 * One attribute of a PKCS#11 object: its CK_ATTRIBUTE plus whether it is present (set, or found
 * on the token) and whether the token refused to reveal it (sensitive).
 */
public class PKCS11Attribute
{
	protected CK_ATTRIBUTE ckAttribute;
	/**
	 * Decides whether getCkAttributes sends this attribute; a new attribute starts absent.
	 */
	protected boolean present = false;
	protected boolean sensitive = false;

	public PKCS11Attribute(long type)
	{
		ckAttribute = new CK_ATTRIBUTE();
		ckAttribute.type = type;
	}

	public long getType()
	{
		return ckAttribute.type;
	}

	public boolean isPresent()
	{
		return present;
	}

	public void setPresent(boolean present)
	{
		this.present = present;
	}

	public boolean isSensitive()
	{
		return sensitive;
	}

	public void setSensitive(boolean sensitive)
	{
		this.sensitive = sensitive;
	}

	public CK_ATTRIBUTE getCkAttribute()
	{
		return ckAttribute;
	}

	/**
	 * Replaces the whole CK_ATTRIBUTE, so the type afterwards comes from ck.
	 */
	public void setCkAttribute(CK_ATTRIBUTE ck)
	{
		ckAttribute = ck;
	}
}
