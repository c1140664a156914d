package com.lordara.pkix.cmp.info;

/**
 * General info. type used to tell the server to implicitly confirm.
 *
 */	
public final class ImplicitConfirm implements InfoTypeAndValueContent
{
	/** OID for ImplicitConfirm */
	public static final String OID = "1.3.6.1.5.5.7.4.13";
	
	/* NULL TLV-encoded */
	private static final byte content[] = { 0x05, 0x00 };

	/** Creates a ImplicitConfirm object. */
	public ImplicitConfirm()
	{
	}

	/** Creates a ImplicitConfirm object using given DER (encoding rule) value. */
	public ImplicitConfirm(byte[] data)
	{
	}

	/** Returns OID for this type. */
	public String getOID()
	{
		return OID;
	}

	/** Returns the encoding value of this type. */
	public byte[] getEncoded()
	{
		// Returns the shared static array itself, so a caller that writes to it changes the value
		// for every instance.
		return content;
	}
}
