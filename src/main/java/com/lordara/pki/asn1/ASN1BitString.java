package com.lordara.pki.asn1;

import java.io.Serializable;

/**
 * Bit String Implementation for INISAFEPKI framework
 */
public class ASN1BitString
	implements Serializable
{

	private byte[] value;
	private int unused;
	
	private static final byte[] BITMASKS = 
		{
			(byte)0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01,
		};
	
	private static final byte[] CLEARMASKS =
		{
			(byte)0xff, 
			(byte)0xfe, 
			(byte)0xfc, 
			(byte)0xf8, 
			(byte)0xf0, 
			(byte)0xe0, 
			(byte)0xc0, 
			(byte)0x80, 
			(byte)0x00, 
		};
	
	
	/**
	 * Constructs an empty instance without parameters.
	 */
	public ASN1BitString()
	{
		value = null;
		unused = 0;
	}

	/**
	 * Constructs a ASN1BitString object from ASN.1 encoded byte array.
	 * 
	 * @param u Number of Unused bits in last byte
	 * @param val Encoded value
	 */
	public ASN1BitString(int u, byte[] val)
	{
		unused = u;
		value = (byte[])val.clone();
	}

	/**
	 * Constructs a ASN1BitString object with boolean array value.
	 * 
	 * @param val Boolean array value
	 */
	public ASN1BitString(boolean[] val)
	{
		this.setFromBooleanArray(val);
	}

	/**
	 * Constructs a ASN1BitString object with boolean array value.
	 * 
	 * @param val Boolean array value
	 * @param adj flag of adjustify lenght of boolean array with removing the redundant last bits
	 */
	public ASN1BitString(boolean[] val, boolean adj)
	{
		this.setFromBooleanArray(val, adj);
	}

	/**
	 * Set value of this with byte array.
	 * 
	 * @param val
	 */
	public void setByteArray(byte[] val)
	{
		value = val;
	}
	
	/**
	 * Set unused bits of this with byte array.
	 * @param n Number of Unused bits
	 */
	public void setUnusedBits(int n)
	{
		unused = n;
	}

	/**
	 * Return Number of Unused bits.
	 * @return int Number of Unused bits
	 */
	public int getUnusedBits()
	{
		return unused;
	}

	/**
	 * Return Value of object as byte array.
	 * @return byte[] encoded byte array
	 */
	public byte[] getAsByteArray()
	{
		if (value != null)
		{
			if (unused > 0)
			{
				byte last = value[value.length-1];
				value[value.length-1] = (byte) (CLEARMASKS[unused] & last);
			}
		}

		return value;
	}

	/**
	 * Return value of object as boolean array.
	 * @return boolean[] array value
	 */
	public boolean[] getAsBooleanArray()
	{
		// get the actual number of bits
		if (value != null)
		{
			// Unused bit는 실제 BitString정보에 포함되지 않음을 가정한다.
			// 즉 unused bit는
			//  위치와 상관없이 실제 BitString 의 Length 계산에서 제외되는 bit. 
			int bits = (value.length * 8) - unused;
			boolean[] ret = new boolean[bits];

			for (int i=0,j=0,k=j/8 ; i<bits ; i++,j=(j+1)%8,k=i/8)
				ret[i] = (value[k] & BITMASKS[j]) != 0 ? true : false;
			
			return ret;
		}

		return null;
	}

	/**
	 * Set value from booleas array.
	 * @param arr value
	 */
	public void setFromBooleanArray(boolean[] arr)
	{
		this.setFromBooleanArray(arr, false);
	}

	public void setFromBooleanArray(boolean[] arr, boolean adj)
	{
		// bit 길이에서 return bit정보를 최적화 하여 전송하는 것에 따른 처리  
		int l   = arr.length;
		int rem = 8;    // total bits in a byte
		if (adj)
			while (l > 0 && !arr[l-1])
				l--;    // ignore tail zero-bits

		int ba  = l / rem;
		if (l % rem == 0)
			unused = 0;
		else
		{
			// adjustify the zeroed bit
			unused = rem - (l % rem);
		}

		if (unused > 0)    // add 1 byte to contain
			ba++;        // all the bits
		byte[] newVal = new byte[ba];
		if (ba > 0)
			newVal[ba-1] = 0;

		// Unused bit는 실제 BitString정보에 포함되지 않음을 가정한다.
		// 즉 unused bit는
		//  위치와 상관없이 실제 BitString 의 Length 계산에서 제외되는 bit. 
		for (int i=0,j=0,k=j/rem ; i<l ; i++,j=(j+1)%rem,k=i/rem)
		{
			if (arr[i])
				newVal[k] |= BITMASKS[j];
			else
				newVal[k] &= ~BITMASKS[j];
		}

		value = newVal;
	}

}
