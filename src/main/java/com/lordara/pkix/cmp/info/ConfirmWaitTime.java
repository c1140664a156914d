package com.lordara.pkix.cmp.info;

import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;

import java.util.Date;

/**
 * General info. type used to wait before sending a CertConfirm message.
 * <PRE>
 * <CODE>
 *   absoluteTime      GeneralizedTime
 * </CODE>
 * </PRE>
 *
 */
public final class ConfirmWaitTime implements InfoTypeAndValueContent
{
	/** OID for ConfirmWaitTime */
	public static final String OID = "1.3.6.1.5.5.7.4.14";

	// private member fields
	private Date time;

	/** Creates a ConfirmWaitTime object with default value. */
	public ConfirmWaitTime()
	{
		// The default wait time is the moment of construction.
		time = new Date();
	}

	/** Creates a ConfirmWaitTime object with provided DER (encoding rule) value. */
	public ConfirmWaitTime(byte[] data) throws Exception
	{
		DERDecoder dec = new DERDecoder(data);
		time = dec.decodeGeneralizedTime();
	}

	/** Creates a ConfirmWaitTime object with specified wait time. */
	public ConfirmWaitTime(Date date)
	{
		// Copies the date so later changes to the caller's Date do not affect this object; a null
		// date throws.
		time = new Date(date.getTime());
	}

	/** Returns the wait time to send Confirm message. */
	public Date getWaitTime()
	{
		// Returns a copy so callers cannot modify the stored time.
		return new Date(time.getTime());
	}

	/** Sets the wait time to specified time. */
	public void setWaitTime(Date date)
	{
		time = new Date(date.getTime());
	}

	/** Returns OID for this type. */
	public String getOID()
	{
		return OID;
	}

	/** Returns the encoding value of this type. */
	public byte[] getEncoded()
	{
		// Null is returned if encoding fails, because the exception is swallowed.
		byte[] result = null;
		try
		{
			DEREncoder enc = new DEREncoder();
			enc.encodeGeneralizedTime(time);
			result = enc.toByteArray();
		}
		catch(Exception e) { }
		return result;
	}
}
