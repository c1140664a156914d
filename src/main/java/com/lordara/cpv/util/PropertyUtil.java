/*
 * Reads typed values from a Properties object, each getter returning the given default when the
 * key is absent. Strings are parsed as hexadecimal or decimal integers, pipe-separated arrays, or
 * durations summed into seconds.
 */
package com.lordara.cpv.util;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

public class PropertyUtil
{
    public static boolean getBoolean(Properties props, String key, boolean def) {
        String v = props.getProperty(key, null);
        // A present value other than true, in any case, yields false rather than the default.
        return v==null ? def : "true".equalsIgnoreCase(v);
    }
    
    public static int getInt(Properties props, String key, int def) {
        String v = props.getProperty(key, null);
        try {
            if (v!=null) {
                // 0x1F and #1F both give 31, and 42 gives 42; a value that fails to parse, such as
                // 0X1F with a capital X, leaves the default.
                def =
                    (v.startsWith("0x") ?                //$NON-NLS-1$
                    Integer.valueOf(v.substring(2), 16).intValue() :
                    (v.startsWith("#") ?                 //$NON-NLS-1$
                        Integer.valueOf(v.substring(1), 16).intValue() :
                        Integer.valueOf(v).intValue()));
            }
        } catch (NumberFormatException e) {
            // use the default
        }
        return def;
    }
    
    public static String getString(Properties props, String key, String def) {
        String v = props.getProperty(key, null);
        return v==null ? def : v;
    }

	public static File getFile(Properties props, String key, File def) {
		String v = props.getProperty(key, null);
		return v==null ? def : new File(v);
    }
	
	public static String[] getStringArray(Properties props, String key, String[] def) {
        String v = props.getProperty(key, null);
        if (v==null) return def;
        return parseStringArray(v);
    }
	
	public static String[] parseStringArray(String v){
		// StringTokenizer skips empty tokens, so a||b gives two elements and an empty string gives
		// a zero-length array.
		StringTokenizer stk = new StringTokenizer(v, "|"); //$NON-NLS-1$
		int l = stk.countTokens();
		String[] ret = new String[l];
		for (int i=0; i<l; i++) {
			ret[i] = stk.nextToken();
		}
		return ret;
	}
	
	/**
	 * Takes whitespace-separated tokens, each a number with an optional unit suffix, and sums them
	 * as seconds: 1day 2hour gives 86400 + 7200 = 93600. A month counts 30 days, a year 365 days,
	 * and a bare number is seconds.
	 */
	public static int parseDuration(String v) { 
		int ret = 0;
		StringTokenizer stk = new StringTokenizer(v);
		while (stk.hasMoreTokens()) {
			String tk = stk.nextToken();
			int multiplier;
			String number;
			if (tk.endsWith("year")){
				multiplier = 365 * 24 * 60 * 60; // 1 year
				number = tk.substring(0, tk.length() - 4);
			} else if (tk.endsWith("month")) {
				multiplier = 30 * 24 * 60 * 60; // 1 month
				number = tk.substring(0, tk.length() - 5);
			} else if (tk.endsWith("day")) {
				multiplier = 24 * 60 * 60; // 1 day
				number = tk.substring(0, tk.length() - 3);
			} else if (tk.endsWith("hour")) {
				multiplier = 60 * 60; // 1 hour
				number = tk.substring(0, tk.length() - 4);
			} else if (tk.endsWith("min")) {
				multiplier = 60; // 1 min
				number = tk.substring(0, tk.length() - 3);
			} else if (tk.endsWith("sec")) {
				multiplier = 1; // 1 sec
				number = tk.substring(0, tk.length() - 3);
			} else {
				multiplier = 1;
				number = tk;
			}
			// A token whose number part is not a decimal integer throws NumberFormatException out
			// of this method, unlike getInt.
			ret += Integer.parseInt(number, 10) * multiplier; 
		}
		return ret;
	}

	public static int getDuration(Properties props, String key, int def) {
		String v = props.getProperty(key, null);
		// Parse errors here propagate; the default covers only an absent key.
		return v==null ? def : parseDuration(v);
	}
}
