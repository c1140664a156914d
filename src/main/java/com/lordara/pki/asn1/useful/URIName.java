package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;

import java.io.UnsupportedEncodingException;

public class URIName implements GeneralNameInterface
{

	private String name;	
	private String scheme;	
	private String host;	
	/**
	 * Everything except the scheme and the host, kept so equals can compare it case-sensitively.
	 */
	private String remainder;
	private int port;

	// For Cross Check Matching (Constraint)
	private DNSName hostDNS;
	private IPAddressName hostIP;

	private String path;  

	private String query; 

	/**
	 * Maps hex digit characters to their values for unescape; characters not set, including '0',
	 * stay 0.
	 */
	private static byte hex[];

	URIName(ASN1Decoder dec) throws ASN1Exception
	{
		decode(dec);
	}

	/**
	 * A null name reaches parseName and is rejected there; an empty name skips parsing, so every
	 * derived field stays null.
	 */
	public URIName(String name) throws IllegalArgumentException
	{
		// an empty name is accepted without parsing
		if ((name == null) || (name.length() != 0))
		{
			parseName(name);
		}
		this.name = name;
	}

	public void parseName(String name) throws IllegalArgumentException
	{
		int site1 ,site2;
		int searchStart, bracket, slash;
		int hostStart, hostEnd;
		int path_start;
		int p;

		path_start = -1;

		if ((name == null) || (name.length() == 0))
			throw new IllegalArgumentException("URI name must not be null");

		site1 = name.indexOf(':');
		if (site1 < 0) throw new IllegalArgumentException(
			"Name "+name+" does not include a <scheme>");
		// double slash
		site2 = name.indexOf("//", site1);
		// The first "//" must begin right after the first ':', so "mailto:x" and "a:b//c" both
		// fail.
		if (site2 != site1+1) throw new IllegalArgumentException(
			"name does not include scheme-specific portion starting with host");
		searchStart = site2 + 2;
		if (searchStart == name.length()) throw new IllegalArgumentException(
			"Name "+name+" doesn't include a <host>");

		// if IPv6 address, look for the path after the closing bracket
		bracket = name.indexOf(']', searchStart);
		// Starting the slash search at ']' keeps characters inside an IPv6 literal out of the
		// search.
		if (bracket >= 0) {
			searchStart = bracket;
		}

		slash = name.indexOf('/', searchStart);
		if (slash < 0) {
			slash = name.length();
		}
		// skip user info ending with '@'
		hostStart = name.indexOf('@', site2 + 2) + 1;
		if (hostStart <= 0 || hostStart >= slash) { 
			hostStart = site2 + 2;
		}
		

		// For a bracketed host, the character after ']' must be ':' or '/'. hostEnd is then moved
		// past ']' so the host keeps its brackets, which are stripped at the IPv6 check below.
		if (name.charAt(hostStart) == '[') { // IPv6 Address
			hostEnd = name.indexOf(']', hostStart);
			if (hostEnd < 0) {
				throw new IllegalArgumentException("Invalid IPv6 address as host: missing ]");
			}
			if (hostEnd < name.length() - 1) {
				char c = name.charAt(hostEnd + 1);
				if (c != ':' && c != '/') 
					throw new IllegalArgumentException("Invalid host[:port][/] boundary");
				if (c == ':') { // port follows the closing bracket
					p = name.indexOf('/', hostEnd + 1);
					if (p < 0) { 
						port = Integer.parseInt(name.substring(hostEnd + 2), 10);
					} else { 
						port = Integer.parseInt(name.substring(hostEnd + 2, p), 10);
						path_start = p;
					}
				} else {
					path_start = hostEnd + 1;
				}
				hostEnd ++;
			} else { // closing bracket ends the name
				// ']' is the last character, so slash equals the name length and the host runs to
				// the end, brackets included.
				hostEnd = slash;
			}
		} else {
			// A ':' beyond the first slash belongs to the path, so the host then ends at the
			// slash.
			hostEnd = name.indexOf(':', hostStart);
			if (hostEnd < 0 || hostEnd >= slash) {
				hostEnd = slash;
			}
			// This is skipped when the host runs to the end or is followed only by a single '/',
			// so path_start stays -1 and no path is set.
			if (hostEnd + 1 < name.length()) {
				char c = name.charAt(hostEnd);
				if (c != ':' && c != '/') 
					throw new IllegalArgumentException("Invalid host[:port][/] boundary");
				if (c == ':') { 
					p = name.indexOf('/', hostEnd + 1);
					if (p < 0) {
						port = Integer.parseInt(name.substring(hostEnd + 1), 10);
					} else {
						port = Integer.parseInt(name.substring(hostEnd + 1, p), 10);
						path_start = p;
					}
				} else {
					path_start = hostEnd;
				}
			}
		}
		scheme = name.substring(0, site1);
		host = name.substring(hostStart, hostEnd);
		if (host.length() == 0) { 
			hostDNS = null;
			hostIP = null;
		} else if (host.charAt(0) == '[') { // IPv6 address
			String name2 = host.substring(1, host.length() -1);

			IPAddressName ip;
			try {
				ip = new IPAddressName(name2);
			} catch (IllegalArgumentException iae) {
				throw new IllegalArgumentException("Host portion is not a valid IPv6 address: " + iae.getMessage());
			}
			hostIP = ip;
		} else {
			try {	
				// A leading '.' is dropped only for validation; host keeps it, and constrains
				// relies on it.
				if (host.charAt(0) == '.') { 
					hostDNS = new DNSName(host.substring(1));
				} else {
					hostDNS = new DNSName(host);
				}
			} catch (Exception e) {
				// Any failure to build a DNSName falls back to an IP literal; only failing both
				// rejects the name.
				try {
					hostIP = new IPAddressName(host);
				} catch (IllegalArgumentException iae) { 
					throw new IllegalArgumentException("Host portion is not a "+
							"valid DNS name, IPv4 address, or IPv6 address");
				}
			}
		}
		remainder = name.substring(site1, hostStart) ;

		if (hostEnd < name.length()) {
			remainder = remainder + name.substring(hostEnd);
		}

		// path_start points at the '/', so the path excludes it; the query follows the first '?'.
		if (path_start > 0 && path_start + 1 < name.length()) {

			String pathquery = name.substring(path_start + 1);
			int pos = pathquery.indexOf('?');
			if (pos < 0) {
				path = pathquery;
			} else {
				path = pathquery.substring(0, pos);
				query = pathquery.substring(pos + 1);
			}
		}
		// A port of 0, whether absent or written as ":0", is replaced by the scheme's usual port;
		// other schemes keep 0.
		if (port == 0) {
			if (scheme.equalsIgnoreCase("HTTP")) port = 80;
			else if (scheme.equalsIgnoreCase("LDAP")) port = 389;
			else if (scheme.equalsIgnoreCase("HTTPS")) port = 443;
		}
	}

	/**
	 * Names equal ignoring case may still differ in case outside scheme and host, which the exact
	 * remainder comparison catches. Two empty-name instances, both with null remainder, are equal.
	 */
	public boolean equals(Object name)
	{
		if (this == name)
			return true;
		if (!(name instanceof URIName))
			return false;

		URIName other = (URIName)name;

		// URI case insensitive: scheme, host domain
		if (this.name.equalsIgnoreCase(other.getName()))
		{
			String g = other.getRemainder();

			// Determine both are null or not null
			if ((remainder == null) ^ (g == null))
				return false;
			else if ((remainder != null) && (g != null))
				return remainder.equals(g);
			else
				return true;
		} 
		else
		{
			return false;
		}
	}

	public int getType()
	{
		return GeneralName.URI;
	}

	public String getName()
	{
		return name;
	}

	public String getScheme()
	{
		return scheme ;
	}

	public String getHost()
	{
		return host ;
	}

	public int getPort()
	{
		return this.port;
	}

	public Object getHostObject()
	{
		// An IP host is preferred; the result is null for an empty host or an unparsed empty name.
		if (hostIP != null)
			return hostIP;
		return hostDNS;
	}

	public String getRemainder()
	{
		return remainder;
	}

	public String getPath()
	{
		return path;
	}

	public String getQuery()
	{
		return query;
	}

	/**
	 * Upper-casing keeps equal hashes for names that equals treats as equal ignoring case.
	 */
	public int hashCode() {
		// Use case insensitive string 
		return name.toUpperCase().hashCode();
	}

	/**
	 * Returns -1 for null or non-URI names. Empty names give 0 if both are empty, 2 if only this
	 * one is, otherwise 1. Different schemes give 3; hosts equal ignoring case give 0. Two IP
	 * hosts defer to IPAddressName.constrains. When either host starts with '.', the dot-stripped
	 * DNS names are compared, and failures map to 3. Anything else is 3.
	 */
	public int constrains(GeneralNameInterface dst) throws UnsupportedOperationException {
		int constraintType;

		if (dst == null) {
			constraintType = -1;
		} else if (dst.getType() != GeneralName.URI) {
			constraintType = -1;
		} else {
			URIName o_uri = (URIName)dst;

			if ((name.length() == 0) || (o_uri.getName().length() == 0)) {
				if ((name.length() == 0) && (o_uri.getName().length() == 0)) {
					constraintType = 0;
				} else if (name.length() == 0) {
					constraintType = 2;
				} else {
					constraintType = 1;
				}
			} else {
				String o_scheme = o_uri.getScheme();
				String o_host = o_uri.getHost();
				
				if (!scheme.equalsIgnoreCase(o_scheme)) {
					constraintType = 3;
				} else if (o_host.equalsIgnoreCase(host)) {
					constraintType = 0;
				} else if (o_uri.getHostObject() instanceof IPAddressName && hostIP != null) {
					constraintType = hostIP.constrains((IPAddressName)o_uri.getHostObject());
				} else if (o_host.length() == 0 || host.length() == 0) {
					constraintType = 3;
				} else if (o_host.charAt(0) == '.' || host.charAt(0) == '.') {
					constraintType = 3;
					try {
						DNSName dns1 ,dns2;
						if (host.charAt(0) == '.') {
							dns1 = new DNSName(host.substring(1));  
						} else {
							dns1 = new DNSName(host);  
						}
						if (o_host.charAt(0) == '.') {
							dns2 = new DNSName(o_host.substring(1));
						} else {
							dns2 = new DNSName(o_host);
						}
				
						constraintType = dns1.constrains(dns2);

					} catch (IllegalArgumentException ire) {
						constraintType = 3;
					} catch (UnsupportedOperationException uoe) {
						constraintType = 3;
					}
				} else {
					constraintType = 3;
				}

			}
		} 
		return constraintType;
	}

	/**
	 * An IllegalArgumentException from DNSName for this host is rethrown as
	 * UnsupportedOperationException.
	 */
	public int subtreeDepth() throws UnsupportedOperationException {
		int subtreeDepth = 0;

		DNSName dns;
		try {
			dns = new DNSName(host);
		} catch (IllegalArgumentException ex) {
			throw new UnsupportedOperationException(ex.getMessage());
		}
		subtreeDepth = dns.subtreeDepth();
		return subtreeDepth;
	}

	public String toString() {
		return toString(false, false);
	}

	public String toString(boolean caseFlag) {
		return toString(caseFlag, false);
	}

	/**
	 * caseFlag lowercases the whole name; typeFlag adds a "URI: " prefix.
	 */
	public String toString(boolean caseFlag, boolean typeFlag) {
		String repr;
		if (caseFlag) {
			repr = name.toLowerCase();
		} else {
			repr = name.toString();
		}
		if (typeFlag) {
			repr= "URI: "+repr;
		}
		return repr;

	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		enc.encodeIA5String(name);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		name = dec.decodeIA5String();
		// Unlike the public constructor, decoding rejects an empty string, because parseName
		// throws on it.
		parseName(name);
	}


	static {
		hex = new byte [128];
		hex['1'] =  1;
		hex['2'] =  2;
		hex['3'] =  3;
		hex['4'] =  4;
		hex['5'] =  5;
		hex['6'] =  6;
		hex['7'] =  7;
		hex['8'] =  8;
		hex['9'] =  9;
		hex['A'] = 10;
		hex['B'] = 11;
		hex['C'] = 12;
		hex['D'] = 13;
		hex['E'] = 14;
		hex['F'] = 15;
		hex['a'] = 10;
		hex['b'] = 11;
		hex['c'] = 12;
		hex['d'] = 13;
		hex['e'] = 14;
		hex['f'] = 15;
	}

	/**
	 * Unescapes %XX sequences of the input.
	 *
	 * @param input
	 *   the input
	 * @param encoding
	 *   the character encoding of the unescaped bytes
	 */
	public static String unescape(String input, String encoding)
	throws UnsupportedEncodingException
	{
		// ISO8859_1 turns each character into one byte, so input and output positions line up
		// until a "%XX" is collapsed.
		byte[]  source = input.getBytes("ISO8859_1");
		byte[]  output = new byte [ source.length ];

		int k = 0;
		for (int i = 0; i < source.length; i++, k++) {
			switch (source[i]) {
				case '%':
					if (i+2 < source.length) {
						// Example: "%20" gives (hex['2']<<4)|hex['0'] = 32|0 = 0x20, and i skips
						// the two digits.
						output[k] = (byte)((hex[source[i+1]]<<4) | (hex[source[i+2]]));
						i += 2;
						break;
					} else {
						throw new IllegalArgumentException();
					}
				default:
					output[k] = source[i];
					break;
			}
		}
		// k counts the bytes written, so only the filled part of output is decoded.
		return new String(output, 0, k, encoding);
	}
}
