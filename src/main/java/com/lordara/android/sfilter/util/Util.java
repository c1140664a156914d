package com.lordara.android.sfilter.util;

import java.util.ArrayList;

/**
 * String helpers.
 */
public class Util {
	/**
	 * Splits the string at each occurrence of the separator (taken literally, not as a regular expression);
	 * empty parts are kept. An empty separator leaves the string whole.
	 */
	public static String[] split(String s, String separator) {
		// Without this check, indexOf("") would match at every position without advancing, and the
		// loop would never end.
		if (separator.length() == 0) {
			return new String[] { s };
		}
		ArrayList<String> parts = new ArrayList<String>();
		int from = 0;
		int at;
		// Example: "a,,b" split at "," gives {"a", "", "b"}; ",x," gives {"", "x", ""}.
		while ((at = s.indexOf(separator, from)) != -1) {
			parts.add(s.substring(from, at));
			from = at + separator.length();
		}
		parts.add(s.substring(from));
		return parts.toArray(new String[parts.size()]);
	}
}
