package com.soldario.license;

/**
 * Thrown when the chart licence does not verify or has expired.
 */
public class LicenseValidationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public LicenseValidationException(String message) {
		super(message);
	}
}
