package com.lordara.net.application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;

/**
 * This class is defaultized for content readers.
 * This of course SHOULD not permitted to create.
 *
 * @see java.net.ContentHandler
 */
public abstract class DefaultContentHandler extends ContentHandler 
{
	DefaultContentHandler()
	{

	}

	/**
	 * Fills b completely, looping over short reads; throws if the stream ends first. An empty b
	 * reads nothing.
	 */
	protected void sureRead(InputStream in, byte[] b) throws IOException
	{
		int idx = 0;
		int contentLen = b.length;

		while (contentLen > 0)
		{
			int n = in.read(b, idx, contentLen);
			if (n < 0) throw new IOException("Can't read complete content");
			contentLen -= n;
			idx += n;
		}
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192; a length of 0 returns an
	 * empty array, a negative length reads until end of stream.
	 */
	protected static byte[] readContent(InputStream in, int length) throws IOException
	{
		byte[] buf = new byte[length < 0 ? 8192 : Math.min(length, 8192)];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(buf.length);
		while (length != 0)
		{
			int n = in.read(buf, 0, length < 0 ? buf.length : Math.min(length, buf.length));
			if (n < 0 && length < 0) break;
			if (n < 0) throw new IOException("Can't read complete content");
			bos.write(buf, 0, n);
			if (length > 0) length -= n;
		}
		return bos.toByteArray();
	}
}
