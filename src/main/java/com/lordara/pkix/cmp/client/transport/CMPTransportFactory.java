/*
 * Picks and builds the transport for a context's server URI. The scheme is matched without regard
 * to case: "cmp" gives a TCP transport made from the host and port, and "http" gives an HTTP
 * transport made from the whole URI. Either one is wrapped in the client-side CMPTransport, and
 * any other scheme is rejected as INVALIDPARAM_ERROR.
 */
package com.lordara.pkix.cmp.client.transport;

import com.lordara.net.HttpCmpTransport;
import com.lordara.net.TcpCmpTransport;
import com.lordara.pkix.cmp.client.CMPContext;
import com.lordara.pkix.cmp.client.CMPException;
import com.lordara.pkix.cmp.client.util.URI;

import java.net.URL;

/**
 * Chooses the transport for the context's URI: TCP for <code>cmp://host:port</code>,
 * HTTP for <code>http://...</code>.
 */
public class CMPTransportFactory {

	private static CMPTransportFactory instance = new CMPTransportFactory();

	public static CMPTransportFactory getInstance() {
		return instance;
	}

	public CMPTransport getCMPTransport(CMPContext ctx) throws CMPException {
		URI uri = ctx.getURI();
		String scheme = uri.getScheme();
		if ("cmp".equalsIgnoreCase(scheme)) {
			return new CMPTransport(new TcpCmpTransport(uri.getHost(), uri.getPort()));
		}
		if ("http".equalsIgnoreCase(scheme)) {
			try {
				// A URI that java.net.URL rejects, or a failing HttpCmpTransport constructor, is
				// reported as INVALIDPARAM_ERROR with the exception's text.
				return new CMPTransport(new HttpCmpTransport(new URL(uri.toString())));
			} catch (Exception e) {
				throw new CMPException(CMPException.INVALIDPARAM_ERROR, e.toString());
			}
		}
		throw new CMPException(CMPException.INVALIDPARAM_ERROR, "unsupported scheme[" + scheme + "]");
	}
}
