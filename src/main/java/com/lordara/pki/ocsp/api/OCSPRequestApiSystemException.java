package com.lordara.pki.ocsp.api;

/**
 * This is a System Exception of OCSP Request Api.
 *
 */
public class OCSPRequestApiSystemException extends OCSPRequestApiException {

    /**
     * This is the constructor.
     */
    public OCSPRequestApiSystemException() {
        super();
    }

    /**
     * This is the constructor.
     *
     * @param msg : exception's summary description
     */
    public OCSPRequestApiSystemException(String msg) {
        // Parent of connect, read and write exceptions. initialize and close throw it for stream
        // errors.
        super(msg);
    }
}
