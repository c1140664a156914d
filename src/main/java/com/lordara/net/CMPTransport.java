/*
 * Contract for CMP transports: request sends one PKIMessage and returns a status code, and the
 * getters then report the status detail, message and reply of that call.
 */
package com.lordara.net;

import com.lordara.pkix.cmp.PKIMessage;

import java.io.IOException;

public interface CMPTransport extends Cloneable 
{
	public static int STATUS_OK = 0; 
	public static int STATUS_TRANSPORT_ERROR = 1; 

	public Object clone();
	public int request(PKIMessage req) throws IOException;
	public int getStatusCode();
	public String getMessage();
	public PKIMessage getPKIMessage();
	public void close();
}
