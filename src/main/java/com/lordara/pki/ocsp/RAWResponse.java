/*
 * Holds a response body of a type that is not parsed: its OID and its bytes, which getEncoded
 * returns as stored.
 */
package com.lordara.pki.ocsp;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class RAWResponse implements OCSPResponseType {
    protected ASN1OID type;
    protected byte[] content;


    public RAWResponse() {
        this.type = null;
        this.content = null;
    }

    public RAWResponse(ASN1OID id, byte[] content) {
        this.type = (ASN1OID) id.clone();
        // The OID is cloned but the byte array is kept as passed, so later changes by the caller
        // show through getEncoded.
        this.content = content;
    }


    public ASN1OID getType() {
        // A clone keeps callers from changing the stored OID; it needs set or the two-argument
        // constructor first, since the no-argument constructor leaves type null.
        return (ASN1OID) this.type.clone();
    }


    public byte[] getEncoded()
            throws ASN1Exception {
        return this.content;
    }


    public void set(ASN1OID oid, byte[] rawData)
            throws ASN1Exception {
        this.type = (ASN1OID) oid.clone();
        this.content = rawData;
    }


    /**
     * Raw data is not parsed, so there are no single responses, no certificates, and verify always
     * fails, since no signature can be checked.
     */
    public Enumeration getResponses() {
        return null;
    }


    public X509Certificate[] getCerts() {
        return null;
    }


    public void verify(PublicKey pub) throws OCSPException {
        throw new OCSPException("Cannot verify an unparsed response type");
    }
}
