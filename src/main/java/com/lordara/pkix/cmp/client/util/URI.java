package com.lordara.pkix.cmp.client.util;

import com.lordara.cpv.util.Uri;

import java.net.MalformedURLException;

/**
 * Address of a CMP server: <code>cmp://host:port</code> (TCP transport) or
 * <code>http://host:port/path</code> (HTTP transport).
 */
public class URI extends Uri {

	/**
	 * Parsing, and the MalformedURLException on bad input, come from Uri.
	 */
	public URI(String s) throws MalformedURLException {
		super(s);
	}
}
