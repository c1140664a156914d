/*
 * Checked exception for PKCS #7 failures, with an optional message; `verboseFlag` is a static
 * switch this class never reads.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7;

/**
 * A base class of PKCS #7 Exception.
 */
public class PKCS7Exception extends java.lang.Exception {

    public static boolean verboseFlag = false;

    public PKCS7Exception() {
        super();
    }

    public PKCS7Exception(String message) {
        super(message);
    }

}
