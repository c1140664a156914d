package com.lordara.pki.ocsp.api;

/**
 * This is a Request OCSP exception to OCSP server.
 *
 */
public class OCSPRequestApiWriteException extends OCSPRequestApiSystemException {

    /**
     * This is the constructor.
     */
    public OCSPRequestApiWriteException() {
        super();
    }

    /**
     * This is the constructor.
     *
     * @param msg : exception's summary description
     */
    public OCSPRequestApiWriteException(String msg) {
        // A subtype of the system exception, so catching that type also catches this one.
        super(msg);
    }
}
