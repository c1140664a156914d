package com.lordara.android.sfilter.util;

import java.io.UnsupportedEncodingException;

/**
 * URL encoding in a named charset: java.net.URLEncoder's.
 */
public class URLEncoder {
	public static String encode(String s, String enc) throws UnsupportedEncodingException {
		// Form encoding: a space becomes '+', not "%20".
		return java.net.URLEncoder.encode(s, enc);
	}
}
