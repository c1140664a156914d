/*
 * Checked exception that carries only a message string.
 */
package com.lordara.android.sfilter.core;

public class UnsupportedException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnsupportedException(String message) {
		super(message);
	}
}
