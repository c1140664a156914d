package com.lordara.cpv.util;

import java.net.MalformedURLException;

/**
 * Minimal URI splitter into scheme, host, port, path and query; no percent-decoding or validation
 * of the parts.
 */
public class Uri {

	protected String  uri;         // The given URL string
	protected String  scheme;      // URL scheme (required)
	protected boolean hasAuthority;// authority flag
	protected String  host = null;   // Host name or address (IPv6 kept in brackets)
	protected int     port = -1;     // Port (or -1 if no port was given)
	protected String  path;        // Path (possibly an empty string)
	protected String  query = null;  // Query string (or null if absent)
	
	
	public Uri(String s) throws MalformedURLException {
		init(s);
	}
	
	protected Uri() {}

	protected void init(String s) throws MalformedURLException {
		uri = s;
		parse(s);
	}

	public String getScheme() {
		return scheme;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	public String getQuery() {
		return query;
	}

	public String toString() {
		return uri;
	}
	
	private void parse(String s) throws MalformedURLException  {
	    // Scheme part
		int pos = s.indexOf(':');
		
		if (pos < 0) 
			throw new MalformedURLException("Invalid URI: "+s);

		scheme = s.substring(0, pos);
	    pos++;
		// Without "//" there is no host or port, and everything after the scheme is the path.
		hasAuthority = s.startsWith("//", pos);
		if (hasAuthority) {
			pos += 2;
		    // Authority part ends at the first '/' or at the end of the string
			int authEnd = s.indexOf('/', pos);
			if (authEnd < 0) {
				authEnd = s.length();
			}
			// A bracketed IPv6 host keeps its brackets, so its colons are not read as the port
			// separator.
			if (s.startsWith("[", pos)) {
				// IPv6 address
				int closeBracket = s.indexOf(']', pos+1);
				if (closeBracket < 0 || closeBracket > authEnd)
					throw new MalformedURLException("Invalid URI: "+s);
				host = s.substring(pos, closeBracket+1);
		    	pos = closeBracket+1;
			} else {
				int hostEnd = s.indexOf(':', pos);
				if (hostEnd < 0 || hostEnd > authEnd)
					hostEnd = authEnd;
				if (pos < hostEnd)
					host = s.substring(pos, hostEnd);
			    pos = hostEnd;
			}
		    // Port part
			if ((pos+1) < authEnd && s.startsWith(":", pos)) {
				pos++;
				port = Integer.parseInt(s.substring(pos, authEnd));
			}
			pos = authEnd;			
		}
		// path & query part
	    int queryStart = s.indexOf('?', pos);
		if (queryStart < 0) {
			path = s.substring(pos);
		} else {
			path = s.substring(pos, queryStart);
			// The query keeps its leading '?'.
			query = s.substring(queryStart);
		}
	}
}
