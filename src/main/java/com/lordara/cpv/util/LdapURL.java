package com.lordara.cpv.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;

import javax.naming.InvalidNameException;
import javax.naming.NamingException;

/**
 * An LDAP URL (RFC 2255): ldap://host:port/dn?attributes?scope?filter?extensions. The DN and the
 * fields after it are percent-decoded; a field that is absent or empty reads as null.
 */
public class LdapURL extends Uri {

	private String dn;
	private String attributes;
	private String scope;
	private String filter;
	private String extensions;

	public LdapURL(String url) throws NamingException {
		try {
			init(url);
		} catch (MalformedURLException e) {
			throw new InvalidNameException(e.getMessage());
		}
		if (!scheme.equalsIgnoreCase("ldap"))
			throw new InvalidNameException("Not an LDAP URL: " + url);

		String p = path;
		if (p.startsWith("/"))
			p = p.substring(1);
		// An empty path gives a null DN, as an empty field below gives null.
		dn = decode(p);

		if (query != null) {
			// query keeps its leading '?': the fields are separated by the following ones
			String[] fields = query.substring(1).split("\\?", -1);
			// Fields are positional: a query of "??sub" gives null attributes and scope "sub".
			if (fields.length > 0)
				attributes = decode(fields[0]);
			if (fields.length > 1)
				scope = decode(fields[1]);
			if (fields.length > 2)
				filter = decode(fields[2]);
			if (fields.length > 3)
				extensions = decode(fields[3]);
		}
	}

	private static String decode(String s) throws NamingException {
		if (s.length() == 0)
			return null;
		try {
			// "+" is escaped first so that URLDecoder keeps it instead of turning it into a space:
			// "cn=a+b" stays "cn=a+b". A malformed % escape becomes InvalidNameException.
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new InvalidNameException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new InvalidNameException(e.getMessage());
		}
	}

	public String getDN() {
		return dn;
	}

	public String getAttributes() {
		return attributes;
	}

	public String getScope() {
		return scope;
	}

	public String getFilter() {
		return filter;
	}

	public String getExtensions() {
		return extensions;
	}

	/**
	 * The URL of the given host, port (-1: the default port, left out) and DN (null: none).
	 */
	public static String toUrlString(String host, int port, String dn) {
		StringBuffer buf = new StringBuffer("ldap://");
		buf.append(host);
		if (port != -1)
			buf.append(':').append(port);
		if (dn != null)
			buf.append('/').append(dn);
		return buf.toString();
	}
}
