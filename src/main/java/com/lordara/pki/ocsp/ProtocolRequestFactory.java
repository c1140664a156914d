/*
 * Abstract transport that sends an OCSPRequest and then exposes the parsed OCSPResponse, a message
 * text and a raw response object.
 */
package com.lordara.pki.ocsp;

import java.io.IOException;

public abstract class ProtocolRequestFactory {

    public ProtocolRequestFactory() {
    }

    public abstract String toString();

    public abstract int request(OCSPRequest req)
            throws IOException;

    public abstract OCSPResponse getOCSPResponse();

    public abstract String getResponseMessage();

    public abstract Object getResponse();
}
