package com.lordara.cpv.exception;

/**
 * The policy mappings extension is invalid.
 */
public class InvalidPolicyMappingException extends PathValidateException {

	public InvalidPolicyMappingException(String msg) {
		// Catching PathValidateException also catches this.
		super(msg);
	}
}
