package com.lordara.asn1;

public class OctetStringOutputStream extends java.io.OutputStream
{
	private int sequenceId;
	private int implicitTag;
	private ASN1Encoder encoder;
	private byte[] buffer;
	private int count;
	private boolean isBer;

	public OctetStringOutputStream(ASN1Encoder encoder, int implicitTag)
	{
		this.encoder     = encoder;
		this.isBer       = (encoder instanceof BEREncoder);
		this.implicitTag = implicitTag;
		this.buffer      = new byte[1024];
		this.count       = 0;
	}
	
	/**
	 * Instantiate an OctetStringOutputStream. When the boolean value
	 * (allow_constructed) is not set (false), the OctetString is
	 * always encoded in primitive form. Otherwise, with a BEREncoder
	 * the String is encoded in a constructed form, while for
	 * other encoders primitive form will be used.
	 * @param encoder
	 * @param allow_constructed
	 * @param implicitTag
	 */
	public OctetStringOutputStream(ASN1Encoder encoder,
		boolean allow_constructed, 
		int implicitTag)
	{
		this.encoder = encoder;
		this.isBer   = (encoder instanceof BEREncoder);
		// OctetString is encoded in constructed form only
		// if BEREncoder is used AND the given boolean value
		// (allow_constructed) is set
		this.isBer       = this.isBer && allow_constructed;
		this.implicitTag = implicitTag;
		this.buffer      = new byte[1024];
		this.count       = 0;
	}

	private void flushBuffer() throws java.io.IOException
	{
		try
		{
			if(this.isBer)
			{
				// BER constructed form, flush the buffer
				this.encoder.encodeOctetString(this.buffer,
					0, this.count);
				this.count = 0;
			} else {
				// primitive form, grow the buffer
				byte[] dummy = new byte[this.buffer.length + 1024];
				System.arraycopy(this.buffer, 0, dummy, 0, this.buffer.length);
				this.buffer = dummy;
			}
		} catch(Exception e)
		{
			throw(new java.io.IOException(e.toString()));
		}
	}
	
	public void finalizeEncode()
		throws ASN1Exception
	{
		if(this.isBer)
		{
			try
			{
				this.flushBuffer();
			} catch(Exception e)
			{
				throw(new ASN1Exception(e.toString()));
			}
			this.encoder.endOf(this.sequenceId);
		} else {
			// 4 is the universal OCTET STRING tag
			if(this.implicitTag != 4)
				this.encoder.nextIsImplicit(this.implicitTag);
			// primitive form
			this.encoder.encodeOctetString(this.buffer, 0, 
					this.count);
		}
	}
	
	public void prepareEncode()
		throws ASN1Exception
	{
		if(this.isBer)
		{
			this.encoder.nextIsImplicit(this.implicitTag);
			this.sequenceId = this.encoder.encodeSequence(true);
		}
	}
	
	public void write(int abyte) throws java.io.IOException
	{
		if(this.buffer.length <= this.count)
			this.flushBuffer();
		this.buffer[this.count++] = (byte) (abyte & 0xFF);
	}
	
	public void write(byte[] stuff) throws java.io.IOException
	{
		this.write(stuff, 0, stuff.length);
	}

	public void write(byte[] stuff, int start, int max) 
		throws java.io.IOException
	{
		for(int i = start; i < start + max; i++)
			this.write(((int) stuff[i]) & 0xFF);
	}
}
