/*
 * Sends one CMP message per request call as the body of an HTTP POST to a fixed URL and decodes
 * the reply body into a PKIMessage. Each call resets the reply, message and status fields, writes
 * the encoded request, and accepts the reply only when the HTTP code is 200 and the Content-type
 * is exactly application/pkixcmp; otherwise it returns STATUS_TRANSPORT_ERROR and leaves the reply
 * null. The getters therefore describe only the most recent request, and getStatusCode holds the
 * HTTP response code rather than one of the interface constants.
 */
package com.lordara.net;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pkix.cmp.PKIMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpCmpTransport implements CMPTransport
{
	URL url;
	PKIMessage rep;
	String msg;
	int statusCode;

	public HttpCmpTransport(URL address)
	{
		this.url = address;
	}

	public int request(PKIMessage req) throws IOException
	{
		HttpURLConnection conn;
        InputStream is = null;
		DataOutputStream out = null;

		rep = null;
		msg = null;
		// This reset is overwritten by the HTTP response code further down, so it stays 0 only
		// when the call throws before a response is read.
		statusCode = STATUS_OK;

		int ret;

		try
		{
			// A new connection is opened on every call; the URL is the only state carried between
			// requests.
			conn = (HttpURLConnection) this.url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false); // POST MUST NOT BE CACHED
			conn.setAllowUserInteraction(false); /* MUST NOT AVAILABLE FOR USER 	*/
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-type","application/pkixcmp");
			conn.setRequestProperty("Connection","Keep-Alive");

			try {
				out = new DataOutputStream (conn.getOutputStream());
				out.write(req.getEncoded());
				out.flush(); // MUST FLUSHED EXPLICITLY
			}
			catch (ASN1Exception ex)
			{
				// Here the ASN1Exception comes from encoding the outgoing request, not from the
				// server reply.
				throw new IOException("Failed to encode/decode PKIMessage from server");
			}

			is = conn.getInputStream();
            System.err.println("Available : " + is.available());
			// HttpURLConnection.getInputStream throws IOException for 4xx and 5xx codes, and that
			// exception propagates, so the check below handles the other non-200 codes.
			statusCode = conn.getResponseCode();

			// The comparison below is exact and case-sensitive, so a missing header (null), a
			// value with parameters or a value in different case is rejected.
			String mime = conn.getHeaderField("Content-type");

			// Example: a 204 reply returns STATUS_TRANSPORT_ERROR, getStatusCode then gives 204
			// and getPKIMessage gives null.
			if (statusCode != HttpURLConnection.HTTP_OK)
			{
				System.err.println("Status : " + statusCode);
				return STATUS_TRANSPORT_ERROR;
			}
			else if (!"application/pkixcmp".equals(mime))
			{
				System.err.println("MIME : " + mime);
				return STATUS_TRANSPORT_ERROR;
			}

			// A missing Content-Length gives -1, and readResponse then reads the body until end of
			// stream.
			int length = conn.getHeaderFieldInt("Content-Length", -1);

			byte[] data = readResponse(is, length);

			rep = new PKIMessage(data);

			return STATUS_OK;
		}
		catch (IOException ex)
		{
			throw ex;
		}
		catch (ASN1Exception ex)
		{
			// Reached when the reply bytes do not decode as a PKIMessage; rep is still null at
			// that point.
			throw new IOException("Failed to encode/decode PKIMessage from server");
		}
		finally {
            // Runs on every exit, including the two early returns for a bad status or MIME type,
            // and any close failure is ignored.
            if (is != null)
            {
                try {
                    is.close();
                }
                catch (Exception ex) {}
            }
			if (out != null)
			{
				try {
					out.close();
				}
				catch (Exception ex) {}
			}
		}
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192; stream end before that throws.
	 * Example: length 20000 reads 8192, 8192, then 3616. A negative length reads until end of
	 * stream.
	 */
	private static byte[] readResponse(InputStream in, int length) throws IOException
	{
		// A Content-Length of 0 gives a zero-size buffer and skips the loop, so PKIMessage
		// receives an empty array.
		byte[] buf = new byte[length < 0 ? 8192 : Math.min(length, 8192)];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(buf.length);
		while (length != 0)
		{
			int n = in.read(buf, 0, length < 0 ? buf.length : Math.min(length, buf.length));
			if (n < 0 && length < 0) break;
			if (n < 0) throw new IOException("Can't read complete response");
			bos.write(buf, 0, n);
			if (length > 0) length -= n;
		}
		return bos.toByteArray();
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public String getMessage()
	{
		return msg;
	}

	public PKIMessage getPKIMessage()
	{
		return rep;
	}

	public void close()
	{

	}

	public Object clone()
	{
		// Only the URL is copied; the reply, message and status of the last request are not
		// carried over.
		return new HttpCmpTransport(this.url);
	}
}
