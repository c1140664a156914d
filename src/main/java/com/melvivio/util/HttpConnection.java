/*
 * Sends an HTTP GET to a URI string and returns the response body stream. It returns null when the
 * URI is malformed, the request fails or the response has no entity. Errors are printed rather
 * than thrown, so callers must check for null and close any stream they get.
 */
package com.melvivio.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnection
{
	public InputStream getInputStream(String sURI)
	{
		InputStream stream = null;
		URI uri;
		try
		{
			uri = new URI(sURI);
			HttpParams params = new BasicHttpParams();
			// Both timeouts are 300000 ms, which is five minutes each for connecting and for
			// socket reads. They are written to the same params object that the client is built
			// with.
			HttpConnectionParams.setConnectionTimeout(params, 300000);
			HttpClient client = new DefaultHttpClient(params);
			HttpConnectionParams.setSoTimeout(params, 300000);
			HttpGet get = new HttpGet(uri);
			HttpResponse  httpResponse  = client.execute(get);
			HttpEntity        httpEntity    = httpResponse.getEntity();
			if (httpEntity != null)
			{
				stream = httpEntity.getContent();
			}
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		} 
		return stream;
	}
}
