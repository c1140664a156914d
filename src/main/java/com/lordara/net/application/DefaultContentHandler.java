package com.lordara.net.application;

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
}
