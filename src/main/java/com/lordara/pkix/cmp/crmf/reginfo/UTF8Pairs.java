package com.lordara.pkix.cmp.crmf.reginfo;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.ASN1Object;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Class for the registration information with type of utf8Pairs.
 * Registration information consists of name value pairs, separated by "%" and encoded.
 *
 */
public class UTF8Pairs extends ASN1Object implements PKIXRegInfo {
	/**
	 * Shared by reference when passed to the constructor, so later changes to the caller's
	 * Properties show up here but do not clear the cached encoding.
	 */
	Properties props;
	/**
	 * Cached encoding; null means it must be rebuilt from props before the next encode.
	 */
	String encodedPairs;	

	/** Creates a <code>UTF8Pairs</code> instance. */
	public UTF8Pairs() {
		super();
		// Marks the object as needing encoding, since nothing has been decoded into it.
		modified = true;
		props = new Properties();
	}

	/**
	 * Creates a <code>UTF8Pairs</code> instance with the specified <code>Properties</code>.
	 *
	 * @param p  <code>Properties</code>
	 */
	public UTF8Pairs(Properties p) {
		super();
		modified = true;
		props = p;
	}

	/**
	 * Creates a <code>UTF8Pairs</code> instance with the specified name and value string.
	 *
	 * @param n  name
	 * @param v  value
	 */
	public UTF8Pairs(String n, String v) {
		this();
		props.put(n, v);
	}

	/**
	 * Puts a name and value pair.
	 * If the map previously contained a mapping for the key, the old value is replaced.
	 *
	 * @param name   name value
	 * @param value  value of <code>name</code>
	 */	
	public String put(String name, String value) {
		this.modified = true;
		// Clearing the cache is what makes encode pick up the new pair; without it the old string
		// would be sent.
		this.encodedPairs = null; // re-encoding is needed
		return (String) props.put(name, value);
	}

	/**
	 * Returns the value of the specified name value pair.
	 *
	 * @param name name value
	 * @return value of <code>name</code>
	 */
	public String get(String name) {
		return props.getProperty(name);
	}
	
	/** 
	 * Encodes itself to the specified <code>ASN1Encoder</code> as a <code>UTF8String</code>.
	 *
	 * @param enc <code>ASN1Encoder</code> to which encodes
	 * @exception ASN1Exception if an error occurs while encoding
	 */
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		// Encodes lazily, so repeated encodes reuse the cached string until put clears it.
		if (encodedPairs == null) encodePairs();
		enc.encodeUTF8String(encodedPairs);
	}

	/**
	 * Decodes from the specified <code>ASN1Decoder</code> as a <code>UTF8String</code>.
	 *
	 * @param dec <CODE>ASN1Decoder</CODE> to which decodes
	 * @exception ASN1Exception if an error occurs while decoding
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		encodedPairs = dec.decodeUTF8String();
		decodePairs();
	}

	/**
	 * Each pair is written as name, '?', escaped value, then '%', so "a"="x?y" becomes "a?x%3Fy%".
	 * Names are not escaped.
	 */
	private void encodePairs() {
		StringBuffer buf = new StringBuffer(128);
		// propertyNames also walks the Properties defaults, so inherited pairs are encoded too, in
		// hash order.
		for (Enumeration<?> e= props.propertyNames(); e.hasMoreElements(); ) {
			String n = (String)e.nextElement();
			String v = props.getProperty(n);
			buf.append(n); buf.append('?');
			for (int i = 0; i < v.length(); i++) {
				char c = v.charAt(i);
				switch (c) {
				case '%' : buf.append("%%"); break;
				case '?' : buf.append("%3F"); break;
				default  : buf.append(c); break;
				}
			}
			buf.append('%');
		}
		encodedPairs = new String(buf);
	}
	
	/** Undoes the "%%" and "%3F" escapes written by encodePairs, reading left to right. */
	private static String unescape(String s) {
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && s.startsWith("%%", i)) { buf.append('%'); i++; }
			else if (c == '%' && s.startsWith("%3F", i)) { buf.append('?'); i += 2; }
			else buf.append(c);
		}
		return new String(buf);
	}

	/**
	 * Values are stored with the "%%" and "%3F" escapes undone.
	 */
	private void decodePairs() throws ASN1Exception {
		// Replaces all current pairs rather than merging with them.
		props.clear();
		int ns = 0;
		do {
			int ne = encodedPairs.indexOf('?', ns);
			// Every pair needs a '?' after its name, so an empty string or a trailing fragment
			// without one is rejected.
			if (ne < 0) 
				throw new ASN1Exception("Invalid RegInfo.UTF8Pairs");
			String n = encodedPairs.substring(ns, ne);

			int vs = ne+1;
			int ve = encodedPairs.indexOf('?', vs);
			if (ve < 0) 
				ve = encodedPairs.length()-1; 
			else {
				// The next pair starts after the '%' found just before the following '?'. A '%'
				// inside the value would move this boundary.
				ve = encodedPairs.lastIndexOf('%', ve);
				if (ve < 0) 
					throw new ASN1Exception("Invalid RegInfo.UTF8Pairs");
			}
			String v = unescape(encodedPairs.substring(vs, ve));
			
			props.put(n, v);
			// Skips the '%' terminator so the next name starts right after it.
			ns = ve+1;
		} while (ns < encodedPairs.length());
	}
}
