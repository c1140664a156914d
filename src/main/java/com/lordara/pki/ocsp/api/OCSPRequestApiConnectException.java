package com.lordara.pki.ocsp.api;

/**
 * This is a Request OCSP exception to OCSP server.
 *
 */
public class OCSPRequestApiConnectException extends OCSPRequestApiSystemException {

    /**
     * This is the constructor.
     */
    public OCSPRequestApiConnectException() {
        super();
    }

    /**
     * This is the constructor.
     *
     * @param msg : exception's summary description
     */
    public OCSPRequestApiConnectException(String msg) {
        // Thrown by initialize when the socket cannot be opened. It is a subtype of the system
        // exception.
        super(msg);
    }
}
