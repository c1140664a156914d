package com.lordara.pki.asn1;

/**
 * ASN1Exception extends IllegalEncodingException and 
 * provide ASN.1 encoding/decoding exception.
 * 
 */
public class ASN1Exception extends IllegalEncodingException
{
	private Throwable e;

	/**
	 * Create a ASN1Exception.
	 */
	public ASN1Exception(Exception e)
	{
		this.e = e;
	}
	
	public ASN1Exception(String m)
	{
		super(m);
		e = null;
	}
	
	/**
	 * Create a ASN1Exception with a given String.
	 * @param m a String describing the exception.
	 * @param e Throawable Instance for making this ASN1Exception.
	 */
	public ASN1Exception(Exception e, String m)
	{
		super(m);
		this.e = e;
	}
	
	/**
	 *  Get underline Throwable Instance
	 *  
	 *  @return Throwable
	 *  */
	public Throwable getCause()
	{
		return e;
	}

}
