package com.lordara.pki.ocsp.api;

/**
 * This is a Request OCSP exception to OCSP server.
 *
 */
public class OCSPRequestApiReadException extends OCSPRequestApiSystemException {

    /**
     * This is the constructor.
     */
    public OCSPRequestApiReadException() {
        super();
    }

    /**
     * This is the constructor.
     *
     * @param msg : exception's summary description
     */
    public OCSPRequestApiReadException(String msg) {
        // Used by requestRAW for any failure, carrying only the cause's toString text.
        super(msg);
    }
}
