package com.lordara.android.sfilter.util;

import java.io.UnsupportedEncodingException;

/**
 * URL decoding in a named charset: java.net.URLDecoder's.
 */
public class URLDecoder {
	public static String decode(String s, String enc) throws UnsupportedEncodingException {
		// '+' decodes to a space. enc must name a supported charset.
		return java.net.URLDecoder.decode(s, enc);
	}
}
