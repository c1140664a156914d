/*
 * Records one parsed element's tag, content length and start offset. Decoders use it to find where
 * the element's contents end.
 */
package com.lordara.pki.asn1;

class ElementHeader
{
	private static final String errorMessage = "";

	int tag;
	int length;
	int offset;

	public ElementHeader(int tag, int length, int offset)
	{
		this.tag    = tag;
		this.length = length;
		this.offset = offset;
	}
	
	public int getTag()
	{
		return this.tag;
	}
	
	/**
	 * The position is measured from offset. For example, with offset 10 and length 5, position 15
	 * returns true and position 16 throws.
	 */
	public boolean isEnd(int position)
		throws ASN1Exception
	{
		if(position-offset > length)
		{
			throw(new ASN1Exception(errorMessage));
		}
		return (position-offset == length);
	}
	
	public boolean isIndefinite()
	{
		return (this.length == -1);
	}
}
