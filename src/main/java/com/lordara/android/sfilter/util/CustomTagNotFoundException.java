/*
 * Checked exception that carries only a message; serialVersionUID fixes its serialized form.
 */
package com.lordara.android.sfilter.util;

public class CustomTagNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public CustomTagNotFoundException(String message) {
		super(message);
	}
}
