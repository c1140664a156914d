/*
 * Writes data through a Cipher from this package into the wrapped stream. Each write goes through
 * update and any bytes it returns go straight to out, while close writes the doFinal bytes before
 * flushing and closing. The one-argument constructor supplies a NullCipher.
 */
package com.lordara.cryptox;

import java.io.IOException;
import java.io.OutputStream;

public class CipherOutputStream extends javax.crypto.CipherOutputStream
{
	public CipherOutputStream(OutputStream os)
	{
		this(os, new NullCipher());
	}

	public CipherOutputStream(OutputStream os, Cipher cipher)
	{
		super(os);
		closed = false;
		singleByte = new byte[1];
		this.cipher = null;
		this.cipher = cipher;
	}

	@Override
	public void close()
			throws IOException
	{
		byte bytes[];
		// If doFinal fails, the stack trace is printed and an IOException is thrown, so flush and
		// super.close are not reached.
		try
		{
			bytes = cipher.doFinal();
			if (bytes != null)
				out.write(bytes, 0, bytes.length);
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		flush();
		super.close();
	}

	@Override
	public void flush()
			throws IOException
	{
		super.flush();
	}

	@Override
	public void write(byte data[])
			throws IOException
	{
		write(data, 0, data.length);
	}

	@Override
	public void write(byte data[], int offset, int length)
			throws IOException
	{
		byte input[] = cipher.update(data, offset, length);
		if (input != null)
			out.write(input, 0, input.length);
	}

	@Override
	public void write(int b)
			throws IOException
	{
		// The one-element singleByte array is reused on every call instead of being allocated each
		// time.
		singleByte[0] = (byte) b;
		write(singleByte, 0, 1);
	}

	protected Cipher cipher;
	byte singleByte[];
	boolean closed;
}
