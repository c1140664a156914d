/*
 * Copies a CK_TOKEN_INFO, turning its label, manufacturer, model and serial number bytes into
 * trimmed strings; the two version objects are kept by reference.
 */
package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_TOKEN_INFO;
import com.lordara.pkcs.pkcs11.data.CK_VERSION;

import java.io.UnsupportedEncodingException;

/**
 * Token information, with the blank-padded text fields decoded and trimmed.
 */
public class TokenInfo
{
	private String label;
	private String manufacturerID;
	private String model;
	private String serialNumber;
	private long flags;
	private CK_VERSION hardwareVersion;
	private CK_VERSION firmwareVersion;

	public TokenInfo(CK_TOKEN_INFO ck)
	{
		label = text(ck.label);
		manufacturerID = text(ck.manufacturerID);
		model = text(ck.model);
		serialNumber = text(ck.serialNumber);
		flags = ck.flags;
		hardwareVersion = ck.hardwareVersion;
		firmwareVersion = ck.firmwareVersion;
	}

	/**
	 * Decodes as UTF-8 and trims, removing leading and trailing blanks; null input, or the
	 * encoding exception, yields null.
	 */
	private static String text(byte[] b)
	{
		if (b == null)
			return null;
		try {
			return new String(b, "UTF8").trim();
		}
		catch (UnsupportedEncodingException ignore) {
			return null;
		}
	}

	public String getLabel()
	{
		return label;
	}

	public String getModel()
	{
		return model;
	}

	/**
	 * A null field prints as the word null, since StringBuffer.append writes that for a null
	 * string; versions print through their own toString.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Label : ").append(label).append('\n');
		buf.append("Manufacturer ID : ").append(manufacturerID).append('\n');
		buf.append("Model : ").append(model).append('\n');
		buf.append("Serial Number : ").append(serialNumber).append('\n');
		buf.append("Flags : 0x").append(Long.toString(flags, 16)).append('\n');
		buf.append("Hardware Version : ").append(hardwareVersion).append('\n');
		buf.append("Firmware Version : ").append(firmwareVersion).append('\n');
		return new String(buf);
	}
}
