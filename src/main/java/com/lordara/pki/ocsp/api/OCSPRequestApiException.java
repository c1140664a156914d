package com.lordara.pki.ocsp.api;

/**
 * This is a Base Exception of certificate revocation search API.
 *
 */
public class OCSPRequestApiException extends Exception {

    /**
     * This is the constructor.
     */
    public OCSPRequestApiException() {
        super();
    }

    /**
     * This is the constructor.
     *
     * @param msg : exception's summary description
     */
    public OCSPRequestApiException(String msg) {
        // Root of this API's exceptions, so one catch clause covers connect, read, write, format
        // and system failures.
        super(msg);
    }
}
