package com.lordara.net.application;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pkix.cmp.PKIMessage;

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
}
