/*
 * Checked exception whose only state is the message given at construction.
 */
package com.lordara.android.sfilter.core;

public class NotCertifiedDomainException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotCertifiedDomainException(String msg) {
		super(msg);
	}

}
