package com.lordara.net.application;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pkix.cmp.PKIMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class pkixcmp extends DefaultContentHandler
{
	/**
	 * Decodes the body into a PKIMessage; an unknown length of -1 reads the body until end of
	 * stream.
	 */
	public Object getContent(URLConnection conn) throws IOException
	{
		System.err.println("CONTENT HANDLER WERE CALLED");
		int contentLen = conn.getContentLength();
		System.err.println("Content-Length : " + contentLen);
		InputStream in = conn.getInputStream();

		byte[] b = readContent(in, contentLen);

		try {
			return new PKIMessage(b);
		} catch (ASN1Exception ex) {
			ex.printStackTrace();
			throw new IOException("Failed to decode CMP data : " + ex.getMessage());
		}
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192; a length of 0 returns an
	 * empty array, a negative length reads until end of stream.
	 */
	private static byte[] readContent(InputStream in, int length) throws IOException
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
