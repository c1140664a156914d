/*
 * Reads the whole response body and turns it into certificates through the X.509
 * CertificateFactory of the provider registered as "Lordara". It first tries to parse a single
 * certificate and, if that fails, a collection, so callers receive either a Certificate or a
 * Collection.
 */
package com.lordara.net.application;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class pkix_cert extends DefaultContentHandler
{
	public Object getContent(URLConnection conn) throws IOException
	{
		System.err.println("CONTENT HANDLER WERE CALLED");
		int contentLen = conn.getContentLength();
		System.err.println("Content-Length : " + contentLen);
		InputStream in = conn.getInputStream();

		byte[] b = readContent(in, contentLen);

		CertificateFactory cf;

		try {
			// A missing provider and a factory error both surface as the same IOException message.
			cf = CertificateFactory.getInstance("X.509", "Lordara");
		} catch (NoSuchProviderException ex) {
			throw new IOException("Can't find LORDARA provider : " +
					ex.getMessage());
		} 
		catch (CertificateException ex) {
			throw new IOException("Can't find LORDARA provider : " +
					ex.getMessage());
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(b);

		try
		{
			return cf.generateCertificate(bais);
		} 
		catch (CertificateException ex)
		{
			// With no mark set, reset returns the stream to position 0, so the collection parse
			// rereads the bytes that the failed single parse consumed.
			bais.reset();
	
			try {
				return cf.generateCertificates(bais);
			} catch (CertificateException ex2) {
				throw new IOException("Failed to decode Certificate data : " +
						ex2.getMessage());
			}
		}
		finally {
			if (bais != null) { try { bais.close(); } catch (Exception ex) {} }
		}
	}
}
