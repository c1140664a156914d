package com.lordara.asn1;

public class OctetStringInputStream extends java.io.InputStream
{
	private int sequenceId;
	private int position;
	private int implicitTag;
	private ASN1Decoder decoder;
	private byte[] buffer;
	private boolean endReached;
	private boolean isBer;

	public OctetStringInputStream(ASN1Decoder decoder, int implicitTag)
	{
		this.decoder     = decoder;
		this.isBer       = decoder instanceof BERDecoder;
		this.implicitTag = implicitTag;
		this.position    = 0;
		this.buffer      = null;
	}
	
	/** 
	 * Fill the buffer with the next chunk of the stream
	 */
	private boolean fetchChunk() throws java.io.IOException
	{
		try
		{
			if(this.endReached)
			{
				// no more to fetch
				return false;
			}
			else if(this.sequenceId < 0)
			{
				// primitive form
				this.buffer = decoder.decodeOctetString();
				this.position = 0;
				if((this.buffer == null) || (this.buffer.length == 0)) 
				{
					this.endReached = true;
					return false;
				}
				else
				{	
					this.endReached = true;
					return true;
				}
			} else if(!decoder.endOf(this.sequenceId)) {
				// constructed form
				this.buffer = decoder.decodeOctetString();
				this.position = 0;
				if((this.buffer == null) || (this.buffer.length == 0))
				{
					return false;
				} else
				{
					return true;
				}
			} else {
				// got an eoContent
				this.endReached = true;
				return false; // no more to fetch
			}
		} catch(Exception e)
		{
			e.printStackTrace();
			throw(new java.io.IOException(e.toString()));
		}
	}
	
	/**
	 * How much data is left to consume in the current chunk?
	 */
	public int available() throws java.io.IOException
	{
		if(this.buffer == null)
			if(!fetchChunk())
				return 0;
		
		return this.buffer.length - this.position;
	}
	
	/**
	 * Finish decoding
	 */
	public void finalizeDecode()
		throws ASN1Exception
	{
		if(this.sequenceId < 0 || this.endReached)
		{
			// primitive form
			return;
		}
		
		while(!decoder.endOf(this.sequenceId)) // constructed
		{
			this.buffer = decoder.decodeOctetString();
		}
	}
	
	/**
	 * Prepare to decode an IMPLICIT OCTETSTRING, which is either
	 * encoded as a primitive value, where all the contents follows
	 * immediately, or "cooked up", as usual.
	 */
	public void prepareDecode()
		throws ASN1Exception
	{
		// 0x20 is the constructed bit of the tag
		if((this.decoder.peekNextTag() & 0x20) != 0)
		{
			// constructed form, presumably
			this.decoder.nextIsImplicit(this.implicitTag);
			this.sequenceId = this.decoder.decodeSequence();
		} else {
			// primitive, presumably
			if(this.implicitTag != 4)
				this.decoder.nextIsImplicit(this.implicitTag);
			this.sequenceId = -1;
		} 
		this.endReached = false;
		this.buffer = null;
		this.position = 0;
	}
	
	/** 
	 * Read a byte from the input
	 */
	public int read() throws java.io.IOException
	{
		if((this.buffer != null) && (this.buffer.length > this.position))
		{
			return (int) (this.buffer[this.position++] & 0xFF);
		} else if(!fetchChunk())
			return -1;
			
		return (int) (this.buffer[this.position++] & 0xFF);
	}

	/**
	 * Read as much bytes as possible
	 * @return number of bytes read into the given buffer
	 */
	public int read(byte[] stuff) throws java.io.IOException
	{
		return read(stuff, 0, stuff.length);
	}
	

	/** 
	 * @return Number of bytes read
	 */
	public int read(byte[] stuff, int start, int max) 
		throws java.io.IOException
	{
		int i, temp;
		
		for(i = start; i < start + max; i++)
		{
			temp = this.read();
			stuff[i] = (byte) (temp & 0xFF);
			if(temp < 0)
			{
				// end of stream
				if(i == start) 
					// no data fetched
					return -1;
				else 
					return (i - start); // number of bytes read
			}
		}
		
		return max;
	}

	/**
	 * Skip the given number of bytes from the stream
	 */
	public long skip(long num)
		throws java.io.IOException
	{
		long i;
		for(i = 0; i < num; i++)
		{
			if(this.read() < 0)
				return i;
		}
		return num;
	}
}
