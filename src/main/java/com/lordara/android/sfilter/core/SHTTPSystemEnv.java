package com.lordara.android.sfilter.core;

import java.util.Properties;

/**
 * Process-wide S-Filter properties (ImportCertURLs, SHTTPLocalProxyPort, ExportCertGuideURL, NFilterE2EKEYURL, ...).
 */
public class SHTTPSystemEnv {
	/**
	 * One table for the whole process. Properties is synchronized, and setting a key again
	 * replaces its value.
	 */
	static final Properties props = new Properties();

	/** Returns the property, or null when it was never set. */
	public static String getProperty(String key) {
		return props.getProperty(key);
	}

	public static void setProperty(String key, String value) {
		props.setProperty(key, value);
	}
}
