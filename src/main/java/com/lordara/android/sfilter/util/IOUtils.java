package com.lordara.android.sfilter.util;

/**
 * I/O helpers: commons-io's IOUtils (closeQuietly, toByteArray, toString), plus the counter of provider
 * look-ups that stopped at the first provider (LocalServiceProvider).
 */
public class IOUtils extends org.apache.commons.io.IOUtils {
	/**
	 * This is a plain static int with no synchronization, shared by every caller in the process.
	 */
	public static int counter = 0;
}
