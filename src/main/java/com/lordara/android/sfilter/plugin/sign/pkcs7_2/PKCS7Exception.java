/*
 * Checked PKCS#7 failure; also carries the static singleEntry flag read by PKCS7RSAKey.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

public class PKCS7Exception extends Exception {
	public static boolean singleEntry;
	
	public PKCS7Exception() {
	}
	
	public PKCS7Exception(String msg) {
		super(msg);
	}
}
