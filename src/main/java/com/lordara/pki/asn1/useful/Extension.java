/*
 * Represents one extension as a DER SEQUENCE of an object identifier, an optional BOOLEAN critical
 * flag and a value. extVal is kept as the value wrapped in its OCTET STRING header.
 * decodeExtValue0 strips that header only while a subclass's decodeExtValue reads the content.
 * encodeExtValue0 lets encodeExtValue fill the raw content and then wraps it again. The setters
 * raise the inherited modified flag so getExtValue knows a subclass needs re-wrapping, and the
 * toString variants render the value as text or a hex dump.
 */
package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Any;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1StringFactory;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.util.Hex;

public class Extension extends ASN1Object
{
	protected ASN1OID	extId = new ASN1OID ();
	protected boolean 	critical = false;
	protected byte[] 	extVal = null;
	
	public Extension ()
	{
	}

	public Extension (byte[] data) throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder (data);
		decode (dec);
		// Keeps a copy of the input as the cached encoding and clears modified, since the object
		// now matches those bytes.
		encoded = (byte[])data.clone ();
		modified = false;
	}
	
	@Override
	public void decode (ASN1Decoder dec) throws ASN1Exception
	{
		int seqEnd = dec.decodeSequence ();
		
		extId = dec.decodeObjectIdentifier ();
		// tag 1: BOOLEAN
		if (dec.nextIsOptional (1))
		{
			critical = false;
		} else
		{
			critical = dec.decodeBoolean ();
		}
		
		// The whole value element, header included, is kept, so decodeExtValue0 has an OCTET
		// STRING to unwrap.
		extVal = dec.decodeAnyAsByteArray ();
		
		dec.endOf (seqEnd);
		
		decodeExtValue0 ();
	}
	
	@Override
	public void encode (ASN1Encoder enc) throws ASN1Exception
	{
		if (!shouldOmitted ())
		{
			// Only subclasses rebuild extVal from their own fields; a plain Extension writes the
			// stored bytes as they are.
			if (this.getClass () != Extension.class)
			{
				encodeExtValue0 ();
			}
			
			int seqEnd = enc.encodeSequence ();
			
			enc.encodeObjectIdentifier (extId);
			
			// A false flag is left out, matching the default decode uses when the BOOLEAN is
			// absent.
			if (critical)
			{
				enc.encodeBoolean (true);
			}
			
			enc.encodeAny (extVal);
			
			enc.endOf (seqEnd);
		}
	}
	
	public boolean isCritical ()
	{
		return critical;
	}
	
	public String getExtName ()
	{
		return extId.getName ();
	}

	public String getExtOID ()
	{
		return extId.get ();
	}
	
	/**
	 * Rewraps extVal when a subclass was modified through a setter (a plain Extension already holds
	 * the wrapped bytes, as in encode); if that fails, this returns null rather than throwing.
	 */
	public byte[] getExtValue ()
	{
		if ((modified && this.getClass () != Extension.class) || extVal == null)
		{
			try
			{
				encodeExtValue0 ();
			} catch (Exception e)
			{
				extVal = null;
			}
		}

		return extVal;
	}

	public void setCritical (boolean critical)
	{
		modified = true;
		this.critical = critical;
	}
	
	public void setExtensionID (String oid)
	{
		modified = true;
		extId.set (oid);
	}
	
	public void setExtension (byte[] value)
	{
		modified = true;
		extVal = value;
	}
	
	// Wraps the raw extension value into a DER OCTET STRING (tag 4).
	protected void encodeExtValue0 () throws ASN1Exception
	{
		encodeExtValue ();
		
		// Example: 300 content bytes take the long form, bs is 2, the header is 04 82 01 2C and
		// buf holds 304 bytes; 5 content bytes give the short-form header 04 05.
		int clen = extVal.length;
		byte[] buf;
		
		if (clen < 128)
		{
			buf = new byte[clen + 2];
			buf[0] = 4;			
			buf[1] = (byte)clen;
			System.arraycopy (extVal, 0, buf, 2, clen);
		} else
		{
			byte[] lenb;
			
			// big-endian length bytes
			lenb = new byte[4];
			lenb[0] = (byte)(clen >>> 24);
			lenb[1] = (byte)((clen >>> 16) & 0xff);
			lenb[2] = (byte)((clen >>> 8) & 0xff);
			lenb[3] = (byte)(clen & 0xff);
			
			int bs;
			
			// bs counts the fewest big-endian bytes that hold the length, and only those are
			// copied from the tail of lenb below.
			if (clen > 255)
			{
				if (clen > 65535)
				{
					if (clen > 16777215)
					{
						bs = 4;
					} else
					{
						bs = 3;
					}
				} else
				{
					bs = 2;
				}
			} else
			{
				bs = 1;
			}
			
			buf = new byte[2 + bs + extVal.length];
			
			buf[0] = 4;
			buf[1] = (byte)(bs | 0x80);
			System.arraycopy (lenb, 4 - bs, buf, 2, bs);
			System.arraycopy (extVal, 0, buf, 2 + bs, extVal.length);
		}
		
		extVal = buf;
		modified = false;
	}
	
	// Strips the OCTET STRING header, lets subclasses decode the content, then restores the wrapped value.
	protected void decodeExtValue0 () throws ASN1Exception
	{
		// Restoring the saved bytes afterwards keeps extVal in wrapped form whatever
		// decodeExtValue did with it.
		byte[] _extVal = extVal;
		
		DERDecoder octDec = new DERDecoder (_extVal);
		extVal = octDec.decodeOctetString ();
		
		decodeExtValue ();
				
		extVal = _extVal;
		modified = false;
	}
	
	protected void encodeExtValue () throws ASN1Exception
	{
	}
	
	protected void decodeExtValue () throws ASN1Exception
	{
	}
	
	protected boolean shouldOmitted ()
	{
		return false;
	}
	
	protected void indent (StringBuffer buf, int indent)
	{
		for (int i = 0; i < indent; i++)
		{
			buf.append ("    ");
		}
	}
	
	public void toString (StringBuffer buf, int indent)
	{
		indent (buf, indent);
		buf.append ("X509v3 ");
		buf.append (extId.get ());
		buf.append (':');
		if (critical)
		{
			buf.append (" critical");
		}
		
		buf.append ("\n");
		
		if (extVal == null)
		{
			indent (buf, indent + 1);
			buf.append ("<null>\n");
		} else
		{
			String s;
			
			int offset;
			
			// offset skips the OCTET STRING tag and its short or long form length, so header 04 82
			// 01 2C gives offset 4, the first byte of the inner content.
			if (extVal.length < 2)
				offset = extVal.length;
			else if ((extVal[1] & 0x80) == 0)
				offset = 2;
			else
				offset = 2 + (extVal[1] & 0x7f);
				
			int tag = offset < extVal.length ? (extVal[offset] & 0xff) : -1;
			int extlen = extVal.length - offset;
			
			if (tag >= 0 && ASN1StringFactory.isString (tag))
			{
				try
				{
					DERDecoder dec = new DERDecoder (extVal, offset, extlen);
					s = ASN1Any.decodeAsString (dec);
					// The hex path gets its indentation from the prettyDump argument instead.
					indent (buf, indent + 1);
				} catch (ASN1Exception e)
				{
					s = Hex.prettyDump (extVal, 48, ' ', indent + 1);
				}
			} else
			{
				s = Hex.prettyDump (extVal, 48, ' ', indent + 1);
			}
			
			buf.append (s);
			
			buf.append ('\n');
		}
	}
		
	/**
	 * Final, so subclasses change the output by overriding toString(StringBuffer, int).
	 */
	public final String toString (int indent)
	{
		StringBuffer buf = new StringBuffer (80);
		toString (buf, indent);
		return new String (buf);
	}
	
	@Override
	public final String toString ()
	{
		return toString (0);
	}
}
