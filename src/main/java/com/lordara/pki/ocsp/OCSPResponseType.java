/*
 * Contract for an OCSP response body: its type OID, its encoded bytes, loading from an OID and raw
 * bytes, its single responses and certificates, and signature checking with a public key.
 */
package com.lordara.pki.ocsp;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public interface OCSPResponseType {


    public abstract ASN1OID getType();

    public abstract byte[] getEncoded()
            throws ASN1Exception;

    public abstract void set(ASN1OID oid, byte[] rawData)
            throws ASN1Exception;

    public abstract Enumeration getResponses();

    public abstract X509Certificate[] getCerts();

    public abstract void verify(PublicKey pub)
            throws OCSPException;
}
