package com.lordara.cpv.exception;

/**
 * The signature of a certificate does not verify with its issuer's key.
 */
public class CertSigVerifyFailException extends PathValidateException {

	public CertSigVerifyFailException(Exception e) {
		// Wraps the verification failure as its cause.
		super(e);
	}
}
