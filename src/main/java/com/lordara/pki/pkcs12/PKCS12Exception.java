package com.lordara.pki.pkcs12;

/**
 * Thrown when a PKCS#12 structure cannot be encoded, decoded, encrypted or authenticated.
 */
public class PKCS12Exception extends Exception {

	/**
	 * Only a message is carried; SafeBag rethrows it as an ASN1Exception built from toString().
	 */
	public PKCS12Exception(String msg) {
		super(msg);
	}
}
