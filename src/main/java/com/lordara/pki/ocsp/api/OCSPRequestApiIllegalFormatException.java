package com.lordara.pki.ocsp.api;

/**
 * This is a OCSP Server's Response exception.
 *
 */
public class OCSPRequestApiIllegalFormatException extends OCSPRequestApiException {

    /**
     * This is the constructor.
     */
    public OCSPRequestApiIllegalFormatException() {
        super();
    }

    /**
     * This is the constructor.
     *
     * @param msg : exception's summary description
     */
    public OCSPRequestApiIllegalFormatException(String msg) {
        // Signals malformed response content. It extends the base exception directly, not the
        // system exception.
        super(msg);
    }
}
