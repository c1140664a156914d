package com.lordara.pkcs.pkcs11.objects;

import java.math.BigInteger;

/**
 * Represents a CK_ATTRIBUTE whose values are byte arrays.
 */
public class ByteArrayAttribute extends PKCS11Attribute
{
	public ByteArrayAttribute(long type)
	{
		super(type);
	}

	/**
	 * Returns the stored array itself, not a copy, or null if no value was ever set.
	 */
	public byte[] getBytes()
	{
		return (byte[])ckAttribute.value;
	}

	/**
	 * Set the value byte array of this attribute.  If null, this attribute
	 * will not be present in any templates.
	 */
	public void setBytes(byte[] val)
	{
		// A null value only marks the attribute absent. Any earlier value stays in ckAttribute but
		// is left out of templates.
		if (val == null)
		{
			setPresent(false);
		}
		else
		{
			setPresent(true);
			ckAttribute.value = (byte[])val;
		}
	}

	/**
	 * Return the value of this attribute as a non-negative BigInteger.  If
	 * no value was set, the result will be null.
	 */
	public BigInteger getBigInteger()
	{
		// Signum 1 reads the bytes as an unsigned big-endian number. For example, {0x80} gives
		// 128, not -128.
		return (ckAttribute.value == null)?
			null :
			new BigInteger(1, (byte[])ckAttribute.value);
	}

	/**
	 * Set the value of this attribute from a BigInteger.  If null, this
	 * attribute will not be present in any templates.
	 */
	public void setBigInteger(BigInteger v)
	{
		if (v == null)
		{
			setPresent(false);
		}
		else
		{
			setPresent(true);

			/* Drop the leading zero sign byte added by toByteArray(),
			   since the stored value is unsigned. */
			byte[] t = v.toByteArray();
			// toByteArray adds a zero sign byte when the top bit is set. For example, 255 becomes
			// {0x00, 0xFF} and is stored as {0xFF}. Zero becomes {0x00} and is stored as an empty
			// array.
			if (t.length > 0 && t[0] == 0)
			{
				byte[] b = new byte[t.length - 1];
				System.arraycopy(t, 1, b, 0, b.length);
				ckAttribute.value = b;
			}
			else
			{
				ckAttribute.value = t;
			}
		}
	}
}
