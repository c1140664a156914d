/*
 * Content handler that reads the whole response body and decodes it into an OCSPResponse, turning
 * decoding failures into IOException.
 */
package com.lordara.net.application;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.ocsp.OCSPResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class ocsp_response extends DefaultContentHandler
{
	/**
	 * An unknown length of -1 makes readContent read the body until end of stream.
	 */
	public Object getContent(URLConnection conn) throws IOException
	{
		int contentLen = conn.getContentLength();
		InputStream in = conn.getInputStream();

		byte[] b = readContent(in, contentLen);

		try {
			return new OCSPResponse(b);
		} 
		catch (ASN1Exception ex)
		{
			// The stack trace goes to standard error, and then the failure is rethrown with the
			// decoder's message.
			ex.printStackTrace();
			throw new IOException("Failed to decode OCSP data : " + ex.getMessage());
		}
	}
}
