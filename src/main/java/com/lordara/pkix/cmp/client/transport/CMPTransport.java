package com.lordara.pkix.cmp.client.transport;

import com.lordara.pkix.cmp.PKIMessage;
import com.lordara.pkix.cmp.client.CMPException;

/**
 * Sends a request to the CMP server and returns its reply, over one of the
 * {@link com.lordara.net.CMPTransport} transports.
 */
public class CMPTransport {

	private com.lordara.net.CMPTransport transport;

	CMPTransport(com.lordara.net.CMPTransport transport) {
		this.transport = transport;
	}

	public PKIMessage process(PKIMessage req) throws CMPException {
		int status;
		try {
			// Any failure of the underlying request, checked or not, is reported as a
			// TRANSPORT_ERROR.
			status = transport.request(req);
		} catch (Exception e) {
			throw new CMPException(CMPException.TRANSPORT_ERROR, e.toString());
		}
		// A reply with a non-OK status is not returned; its status code and message go into the
		// error instead.
		if (status != com.lordara.net.CMPTransport.STATUS_OK) {
			throw new CMPException(CMPException.TRANSPORT_ERROR, "status[" + transport.getStatusCode()
					+ "] " + transport.getMessage());
		}
		return transport.getPKIMessage();
	}

	public void close() {
		transport.close();
	}
}
