package com.lordara.cpv.exception;

/**
 * A certificate's issuer name differs from the working issuer name.
 */
public class IssuerNotMatchedException extends PathValidateException {

	public IssuerNotMatchedException(String msg) {
		// Catching PathValidateException also catches this.
		super(msg);
	}
}
