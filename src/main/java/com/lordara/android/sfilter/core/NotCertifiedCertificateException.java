/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.lordara.android.sfilter.core;

public class NotCertifiedCertificateException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotCertifiedCertificateException(String msg) {
		super(msg);
	}

}
