/*
 * Unchecked error SelfTest.checkKSXRunnable throws, with the failed self test's Throwable as
 * cause.
 */
package com.lordara.cryptox;

public class KSXRuntimeException extends RuntimeException {
	public KSXRuntimeException(String msg) {
		super(msg);
	}

	public KSXRuntimeException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
