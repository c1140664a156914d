/*
 * Copies a CK_INFO record into a Java object, decoding its byte-array text fields as UTF-8 and
 * trimming surrounding whitespace. toString then formats every field as a multi-line report.
 */
package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_INFO;
import com.lordara.pkcs.pkcs11.data.CK_VERSION;

import java.io.UnsupportedEncodingException;

public class Info
{
	private CK_VERSION cryptokiVersion;
	private String manufacturerID;
	private long flags;
	private String desc;
	private CK_VERSION libraryVersion;

	public Info(CK_INFO i)
	{
		cryptokiVersion = i.cryptokiVersion;
		// A null array, or an unsupported encoding, leaves the field null, and toString then
		// prints "null" for it.
		if(i.manufacturerID != null)
		{
			try
			{
				manufacturerID = new String(i.manufacturerID, 
				"UTF8").trim();
			}
			catch(UnsupportedEncodingException use)
			{
			}
		}
		flags = i.flags;
		if(i.libraryDescription != null)
		{
			try
			{
				desc = new String(i.libraryDescription,
				"UTF8").trim();
			}
			catch(UnsupportedEncodingException use)
			{
			}
		}
		libraryVersion = i.libraryVersion;
	}

	public String getManufacturerID()
	{
		return manufacturerID;
	}

	public String getDescription()
	{
		return desc;
	}

	public String toString()
	{
		StringBuffer sb;
		sb = new StringBuffer();
		sb.append("Cryptoki Version : ");
		// Both version fields must be non-null here, or toString fails.
		sb.append(cryptokiVersion.toString());
		sb.append('\n');
		sb.append("Manufacturer ID : ");
		sb.append(manufacturerID);
		sb.append('\n');
		sb.append("Flags : 0x");
		// Flags print in hex with no padding, so a value of 1 shows as "0x1".
		sb.append(Long.toString(flags, 16));
		sb.append('\n');
		sb.append("Library Description : ");
		sb.append(desc);
		sb.append('\n');
		sb.append("Library Version : ");
		sb.append(libraryVersion.toString());
		sb.append('\n');
		return new String(sb);
	}
}
