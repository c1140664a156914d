/*
 * Pairs a VID with random bytes as a DER SEQUENCE of the VID followed by a BIT STRING;
 * EVID.setEVID encodes one of these and encrypts the result. getEncoded runs encode through a
 * fresh DEREncoder.
 */
package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;

public class EncryptContent implements ASN1Type
{
	private VID vid = new VID ();
	
	private ASN1BitString random;
	
	private static int RANDOM_SIZE = 20;
	
	public EncryptContent ()
	{
	}

	public EncryptContent (VID vid, byte [] random)
	{
		setVID (vid);
		setRandom (random);
	}
	
	public EncryptContent (byte[] data) throws ASN1Exception
	{
		DERDecoder decoder = new DERDecoder (data);
		decode (decoder);
	}
	
	@Override
	public void decode(ASN1Decoder decoder) throws ASN1Exception
	{
		int seqEnd = decoder.decodeSequence();
		
		// The VID is decoded into the current instance, so one passed to set or the constructor is
		// overwritten.
		vid.decode (decoder);
		
		random = decoder.decodeBitString();

		decoder.endOf(seqEnd);
	}
	
	@Override
	public void encode(ASN1Encoder encoder) throws ASN1Exception
	{
		int seqEnd = encoder.encodeSequence();
		
		vid.encode (encoder);
		
		encoder.encodeBitString(random);
		
		encoder.endOf(seqEnd);
	}

	public byte[] getEncoded () throws ASN1Exception
	{
    	DEREncoder encoder = new DEREncoder ();
    	
    	encode (encoder);
    	
    	return encoder.toByteArray ();
	}
	
	public byte[] getRandom ()
	{
		return random.getAsByteArray();
	}
	
	public VID getVID ()
	{
		return vid;
	}
	
	public void set (VID vid, byte [] random)
	{
		setVID (vid);
		setRandom (random);
	}
	
	/**
	 * Wraps the bytes in a new ASN1BitString on each call, and getRandom converts them back to a
	 * byte array.
	 */
	public void setRandom (byte[] random)
	{
		this.random = new ASN1BitString ();
		this.random.setByteArray (random);
	}
	
	public void setVID (VID vid)
	{
		this.vid = vid;
	}
}
