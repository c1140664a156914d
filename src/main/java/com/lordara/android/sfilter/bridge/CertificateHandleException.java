/*
 * Checked exception carrying a message, with two fixed message constants: one for an exceeded
 * limit and one for an abort.
 */
package com.lordara.android.sfilter.bridge;

public class CertificateHandleException extends Exception {
	public static final String EXCEED = "Exceed";
	
	public static final String CANCEL = "Abort";

	private static final long serialVersionUID = 1L;
	
	public CertificateHandleException(String mesg) {
		super(mesg);
	}

}
