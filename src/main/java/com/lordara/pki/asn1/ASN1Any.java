package com.lordara.pki.asn1;

import com.lordara.pki.util.ArrayComparator;
import com.lordara.pki.util.Hex;

import java.io.Serializable;

/**
 *
 * This class implements ASN.1 any type of PKI Framework
 */
public class ASN1Any
	implements Serializable
{
	private byte[] data;
	
	/**
	 * Constructs an empty instance without parameters.
	 */
	public ASN1Any()
	{
		data = null;
	}
	
	/**
	 * Constructs an ASN1Any object from DER-encoded byte array.
	 * 
	 * @param d DER-encoded byte array
	 */
	public ASN1Any(byte[] d)
	{
		data = d;
	}
	
	/**
	 * Returns a <tt>boolean</tt> indicating whether byte[] or ASN.1 is same with this object.
	 * 
	 * @return boolean value
	 */
	public boolean equals(Object o)
	{
		if(o instanceof ASN1Any)
			return ArrayComparator.equals(data, ((ASN1Any)o).getValue());
		else if(o instanceof byte[])
			return ArrayComparator.equals(data, (byte[])o);
		return false;
	}
	
	/**
	 * Set DER-encoded value with byte array
	 * 
	 * @param d DER-encoded byte array value
	 */
	public void setValue(byte[] d)
	{
		data = d;
	}
	
	/**
	 * Set value from ASN.1 structure.
	 * 
	 * @param e ASN1Type object to set value
	 * @throws ASN1Exception
	 */
	public void setValue(ASN1Type e)
			throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		e.encode(enc);
		data = enc.toByteArray();
	}
		
	/**
	 * Get ASN.1 encoded byte array
	 * 
	 * @return ASN.1 encoded byte array
	 */
	public byte[] getValue()
	{
		return data;
	}

	/**
	 * Get ASN.1 encoded String.
	 * 
	 * @return decoded string
	 * @throws ASN1Exception
	 */
	public String getValueAsString()
			throws ASN1Exception
	{
		ASN1Decoder dec = this.getDecoder();
		if(dec == null)
			return null;
		return decodeAsString(dec);
	}
	
	/**
	 * Set String to ASN1Any object.
	 * @param src
	 *			type String, A String to be encoded
	 * 
	 * @throws ASN1Exception
	 */
	public void setString(String src)
		throws ASN1Exception
	{
		setString(src, -1);
	}
	
	/**
	 * Set String to ASN1Any object.
	 * @param src
	 *			type String, A String to be encoded
	 * @param type
	 * 			type int, ASN.1 String type.
	 * 
	 * @throws ASN1Exception
	 */
	public void setString(String src, int type)
			throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		encodeAsString(enc, src, type);
		data = enc.toByteArray();
		enc.finish();
	}
	
	/**
	 * If ASN1Any data exist, return ASN.1 decoder. 
	 * 
	 * @return ASN1Decoder
	 */
	public ASN1Decoder getDecoder()
	{
		DERDecoder dec = null;
		if( data != null )
			dec = new DERDecoder(data);
		return dec;
	}
	
	public static String decodeAsString(ASN1Decoder dec)
			throws ASN1Exception
	{
		int[] t = new int[1];
		return decodeAsString(dec, t);
	}
	
	public static String decodeAsString(ASN1Decoder dec, int[] tg)
		throws ASN1Exception
	{
		String ret;
		int tag = dec.peekNextTag();
		switch(tag)
		{
		case ASN1Tag.BMPSTRING:
			ret = dec.decodeBMPString();
			tg[0] = tag;
			return ret;
		case ASN1Tag.T61STRING:
			ret = dec.decodeT61String();
			tg[0] = tag;
			return ret;
		case ASN1Tag.PRINTABLESTRING:
			ret = dec.decodePrintableString();
			tg[0] = tag;
			return ret;
		case ASN1Tag.NUMERICSTRING:
			ret = dec.decodeNumericString();
			tg[0] = tag;
			return ret;
		case ASN1Tag.UTF8STRING:
			ret = dec.decodeUTF8String();
			tg[0] = tag;
			return ret;
		case ASN1Tag.VISIBLESTRING:
			ret = dec.decodeVisibleString();
			tg[0] = tag;
			return ret;
		case ASN1Tag.IA5STRING:
			ret = dec.decodeIA5String();
			tg[0] = tag;
			return ret;
		case ASN1Tag.OCTETSTRING:
			byte[] d = dec.decodeOctetString();
			ret = Hex.dumpHex(d);
			tg[0] = tag;
			return ret;
		default:
			throw new ASN1Exception("Unsupported String Type : " + tag);
		}
	}
	
	public byte[] getEncoded()
	{
		return data;
	}
	
	public void fixTag(int tag)
	{
		int i = tag;
		
		if(i == 0x10 || i == 0x11)
		{
			i |= 0x20;
		}
		data[0] = (byte)i;
	}
	
	/**
	 * <p>In ASN.1, several variety of string type is supported for representing string.<br>
	 * This method encode setence or word String to ASN.1 string format.<br>
	 * Specify string tag optionally.</p>
	 * 
	 * <p>It is similar with {@link ASN1Any#setString(String)} but not managed by ASN1Any object</p>
	 * @param enc
	 * @param src
	 * @throws ASN1Exception
	 */
	public static void encodeAsString(ASN1Encoder enc, String src)
		throws ASN1Exception
	{
		encodeAsString(enc, src, -1);
	}
	
	/**
	 * <p>In ASN.1, several variety of string type is supported for representing string.<br>
	 * This method encode setence or word String to ASN.1 string format.<br>
	 * Specify string tag optionally.</p>
	 * 
	 * <p>It is similar with {@link ASN1Any#setString(String, int)} but not managed by ASN1Any object</p>
	 * @param enc
	 * @param src
	 * @param tg ASN.1 String Tag
	 * @throws ASN1Exception
	 */
	public static void encodeAsString(ASN1Encoder enc, String src, int tg)
		throws ASN1Exception
	{
		int tag;
		if(tg <= 0)
			tag = ASN1StringFactory.identifyStringTag(src);
		else
			tag = tg;
		switch(tag)
		{
		case ASN1Tag.BMPSTRING:
			enc.encodeBMPString(src);
			return;
		case ASN1Tag.T61STRING:
			enc.encodeT61String(src);
			return;
		case ASN1Tag.PRINTABLESTRING:
			enc.encodePrintableString(src);
			return;
		case ASN1Tag.NUMERICSTRING:
			enc.encodeNumericString(src);
			return;
		case ASN1Tag.UTF8STRING:
			enc.encodeUTF8String(src);
			return;
		case ASN1Tag.VISIBLESTRING:
			enc.encodeVisibleString(src);
			return;
		case ASN1Tag.IA5STRING:
			enc.encodeIA5String(src);
			return;
		case ASN1Tag.OCTETSTRING:
			byte[] d = Hex.parseHexaString(src);
			enc.encodeOctetString(d);
			return;
		default:
			return;
		}
	}
	
}
