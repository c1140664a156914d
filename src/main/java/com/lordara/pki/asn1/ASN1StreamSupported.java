/*
 * Declares a byte stream contract that an ASN.1 encoder or decoder can prepare and finalize, with
 * read and write methods and integer constants for encode and decode states.
 */
package com.lordara.pki.asn1;

import java.io.IOException;

public interface ASN1StreamSupported
{
	/**
	 * The state codes run from zero, meaning not initialised, up to four, meaning decoding.
	 */
	public static final int NOTINIT	= 0;
	public static final int INIT_ENCODE = 1;
	public static final int ENCODING	= 2;
	public static final int INIT_DECODE	= 3;
	public static final int DECODING	= 4;

	public int read() throws IOException;
	public int read(byte[] b) throws IOException;
	public int read(byte[] b, int o, int l) throws IOException;
	
	public void write(int b) throws IOException;
	public void write(byte[] b) throws IOException;
	public void write(byte[] b, int o, int l) 
			throws IOException;

	public void prepareEncode(ASN1Encoder enc)
			throws ASN1Exception;
	public void prepareDecode(ASN1Decoder dec)
			throws ASN1Exception;

	public void finalizeEncode()
			throws ASN1Exception;
	public void finalizeDecode()
			throws ASN1Exception;

}
