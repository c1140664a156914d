package com.lordara.cpv.exception;

/**
 * The working public key cannot be built.
 */
public class PublicKeyInfoFailException extends PathValidateException {

	/**
	 * Carries a message only, so the underlying failure is not kept as a cause.
	 */
	public PublicKeyInfoFailException(String msg) {
		super(msg);
	}
}
