package com.lordara.pki.asn1;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * ASN1OID implements ASN.1 Object Identifier.
 *  
 */
public final class ASN1OID
	implements Cloneable, Serializable
{

	private static int exp2 = (int)Math.pow(0x80, 2);
	private static int exp3 = (int)Math.pow(0x80, 3);
	
    private static int[] mults = {1, 0x80, exp2, exp3};

    private String value;

	/**
	 * Constructs an empty ASN1OID object.
	 */
	public ASN1OID()
	{
		value = null;
	}

	/**
	 * Constructs an ASN1OID object from a given OID or String repersentation of OID.
	 * @param oid a OID
	 */
	public ASN1OID(String oid)
	{
		set(oid);
	}
	
	public int hashCode()
	{
		return value.hashCode();
	}
	
	/**
	 * Get a cloned ASN1OID from this.
	 * 
	 * @return a cloned ASN1OID from this
	 */
	public Object clone()
	{
		ASN1OID ret = new ASN1OID();
		ret.set(value);
		return ret;
	}

	/**
	 * Set value of this to a given ASN1OID.
	 * @param oid A value to set.
	 */
	public void set(ASN1OID oid)
	{
		value = new String(oid.get());
	}
	
	/**
	 * Set value of this to a given String.
	 * @param oid value.
	 */
	public void set(String oid)
	{
		if( isOID(oid) )
			value = new String(oid);
		else
			value = OIDDictionary.getOIDbyName(oid);
	}
	
	/**
	 * Get name of this OID, if matched with name in dictionary.
	 * @return OID name if exist, else OID value.
	 */
	public String getName()
	{
		String ret = OIDDictionary.getNamebyOID(value);
		return (ret != null) ? ret : value;
	}
	
	/**
	 * Get String value representation of this object.
	 * @return Stirng Strvalue value
	 */
	public String get()
	{ return value; }
	
	/**
	 * Get category of this OID.
	 * @return category of this OID
	 */
	public int getCategory()
	{ return OIDDictionary.getCategorybyOID(value); }

	/**
	 * Return a boolean indicating equality of this and given object.
	 * @param o A object for equality
	 * @return boolean true if equal, false if not
	 */
	public boolean equals(Object o)
	{
		if (value == null)
			return false;
		if (o instanceof ASN1OID)
			o = ((ASN1OID)o).get();
		if (o instanceof String)
			return value.equals((String)o);
		return false;
	}
	
	/**
	 * Decode OID value from DER encoded byte array.
	 * @param oidBytes Byte array encoded ASN.1's OID.
	 */
	public void decode(byte[] oidBytes)
	{
		Vector comps = new Vector();
		int i, j, k;
		int length;
		int cmp;
		int multiplier;
		
		//Decode OID
		cmp  = oidBytes[0] / 40;
		comps.addElement(new Integer(cmp));
		cmp  = oidBytes[0] % 40;
		comps.addElement(new Integer(cmp));
		for(i = 1; i < oidBytes.length;)
		{
			length = 1;
			cmp = 0;
			if( (oidBytes[i] & 0x80) != 0 )
			{
				while( (oidBytes[i+length] & 0x80) != 0 )
					length++;
				length++;
			}
			for(j = 0; j < length; j++)
			{	
				k = length - j - 1;
				multiplier = mults[k];
				cmp += multiplier * (oidBytes[i + j] & 0x7f);
			}
			comps.addElement(new Integer(cmp));
			i += length;
		}
		
		//Fill in the value field with the components
		value = new String(comps.elementAt(0).toString());
		for(i = 1; i < comps.size(); i++)
		{
			value = value.concat(".");
			value = value.concat(comps.elementAt(i).toString());
		}
	}
	
	/**
	 * Encode OID vaule from String to DER encoded byte array.
	 * @return DER-Encoded OID byte array
	 */

	public byte[] encode()
	{
		Vector numbers = new Vector();
		StringTokenizer st;
		int i, j, k, l;
		int num, cl;
		
		Vector bytes = new Vector();
		if(value != null)
		{
			st = new StringTokenizer(value, ".", false);
			while(st.hasMoreElements())
				numbers.addElement(st.nextElement());
			byte[] ba = { 00 };
			ba[0] = (byte)((byte)(40 * Integer.parseInt((String)numbers.elementAt(0)))
							+ (byte)Integer.parseInt((String)numbers.elementAt(1)));
			bytes.addElement(ba);
			
			cl = 1;
			for(i = 2; i < numbers.size(); i++)
			{
				num = Integer.parseInt((String)numbers.elementAt(i));
				l = 1;
				if( (num / mults[3]) > 0)
				{
					l = 4;
				}
				else if( (num / mults[2]) > 0)
				{
					l = 3;
				}
				else if( (num / mults[1]) > 0)
				{
					l = 2;
				}
				byte[] ba1 = new byte[l];
				for(j = 0; j < l; j++)
				{
					k = l - j - 1;
					ba1[j] = (byte)(num / mults[k]);
					num -= ba1[j] * mults[k];
					if(j < l - 1)
						ba1[j] |= 0x80;
				}
				bytes.addElement(ba1);
				cl += l;
			}
			byte[] contents = new byte[cl];
			int o = 0;
			for(i = 0; i < bytes.size(); i++)
			{
				byte[] ba1 = (byte[])bytes.elementAt(i);
				System.arraycopy(ba1, 0, contents, o, ba1.length);
				o += ba1.length;
			}
			return contents;
		}
		return null;
	}

	/**
	 * Return a boolean whether a String is a dotted-decimal OID representation.
	 * @param src String to check
	 * @return boolean true in case of dotted-decimal OID, false otherwise
	 */
	public static boolean isOID(String src)
	{
		int idx = 0;
		char curchar;
		// Possible idx value
		// 0 (Waiting numeric)
		// 1 (Waiting (Possible\'.\',numeric))
		for (int i = 0; i < src.length(); i++)
		{
			curchar = src.charAt(i);
			switch (idx)
			{
			case 0:
				// if current char is numeric
				if ( (curchar >= '0' && curchar <= '9') )
					idx++;
				else 
					return false;
				break;
			case 1:
				// if current char is  numeric
				if ( curchar == '.')
					idx--;
				else if( !(curchar >= '0' && curchar <= '9') )
					return false;
				break;
			}
		}
		return true;
	}

	public String toString()
	{
		return getName();
	}

}
