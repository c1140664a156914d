package com.lordara.pki.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A helper class for Exceptions class
 * 
 * This allow us to access stack trace data as a String instead of through a
 * PrinterWriter.
 */
public class ExceptionUtil {

	/**
	 * Format the stacktrace of the given Exception as string.
	 * 
	 * @param e
	 *            exception to be printed
	 * @return the stacktrace of the given exception
	 */
	public static String toString(Exception e) {
		String s;
		// A null exception yields null, not an empty string.
		if (e == null) {
			s = null;
		} else {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			s = sw.toString();
		}
		return s;
	}
}
