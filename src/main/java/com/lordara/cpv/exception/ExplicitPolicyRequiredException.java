package com.lordara.cpv.exception;

/**
 * An explicit policy is required but the valid policy set is empty.
 */
public class ExplicitPolicyRequiredException extends PathValidateException {

	public ExplicitPolicyRequiredException(String msg) {
		// Catching PathValidateException also catches this.
		super(msg);
	}
}
