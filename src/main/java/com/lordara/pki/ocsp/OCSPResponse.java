/*
 * Models the outer OCSP response: a status enumeration plus, when a body is present, an explicit
 * [0] sequence holding the body's type OID and its encoded bytes as an octet string. Decoding
 * builds a BasicResponse for the basic response OID (id-pkix-ocsp-basic) and a RAWResponse for any
 * other type, loading either through OCSPResponseType.set. Encoding asks the body for its type and
 * encoded bytes, and setStatus drops the body for any status other than SUCCESSFUL.
 */
package com.lordara.pki.ocsp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.ASN1Object;

import java.io.InputStream;

public class OCSPResponse extends ASN1Object {
    private static final int RESPBYTES = ASN1Tag.makeContextTag(0);
    /**
     * Values written to and read from the status enumeration; nothing here restricts status to
     * these constants.
     */
    public static final int SUCCESSFUL = 0;
    public static final int MALFORMED_REQUEST = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int TRY_LATER = 3;
    public static final int SIG_REQUIRED = 5;
    public static final int UNAUTHORIZED = 6;

    private int status;
    /**
     * Null means no responseBytes field is encoded.
     */
    private OCSPResponseType repData;

    public OCSPResponse(int status) {
        this.status = status;
        this.modified = true;
        this.repData = null;
    }

    public OCSPResponse(int status, OCSPResponseType rep) {
        this.status = status;
        this.repData = rep;
        this.modified = true;
    }

    /**
     * The stream's bytes are not kept, so the encoding is rebuilt from the decoded fields when it
     * is needed.
     */
    public OCSPResponse(InputStream is)
            throws ASN1Exception {
        this();
        DERDecoder dec = new DERDecoder(is);
        decode(dec);

        this.modified = true;
    }

    /**
     * Keeps a copy of the input as the cached encoding.
     */
    public OCSPResponse(byte[] data)
            throws ASN1Exception {
        this();
        DERDecoder dec = new DERDecoder(data);
        decode(dec);

        this.encoded = (byte[]) data.clone();
        this.modified = false;
    }

    public OCSPResponse() {
        this.modified = true;
        this.status = SUCCESSFUL;
        this.repData = null;
    }

    public void encode(ASN1Encoder enc)
            throws ASN1Exception {
        int seq = enc.encodeSequence();
        enc.encodeEnumeration(this.status);
        // A status-only response, such as TRY_LATER, has no body and so no [0] field.
        if (this.repData != null) {
            int exp = enc.encodeExplicit(RESPBYTES);
            int repBytesSeq = enc.encodeSequence();
            enc.encodeObjectIdentifier(this.repData.getType());
            enc.encodeOctetString(this.repData.getEncoded());
            enc.endOf(repBytesSeq);
            enc.endOf(exp);
        }
        enc.endOf(seq);
    }

    public void decode(ASN1Decoder dec)
            throws ASN1Exception {
        int seq = dec.decodeSequence();
        this.status = dec.decodeEnumeration();
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            this.repData = null;
        }
        else {
            int exp = dec.decodeExplicit(RESPBYTES);
            int repBytesSeq = dec.decodeSequence();
            ASN1OID type = dec.decodeObjectIdentifier();
            // The content is handed unparsed to set of the chosen body type.
            byte[] content = dec.decodeOctetString();
            if (type.equals("1.3.6.1.5.5.7.48.1.1")) {
                BasicResponse br = new BasicResponse();
                br.set(type, content);
                this.repData = br;
            }
            else {
                RAWResponse rr = new RAWResponse();
                rr.set(type, content);
                this.repData = rr;
            }
            dec.endOf(repBytesSeq);
            dec.endOf(exp);
        }
        dec.endOf(seq);
    }

    public String getResponseType() {
        // Null when there is no body.
        return this.repData == null ? null : this.repData.getType().get();
    }

    public OCSPResponseType getResponse() {
        return this.repData;
    }

    public void setResponse(OCSPResponseType rt) {
        this.modified = true;
        this.repData = rt;
    }

    public void setStatus(int st) {
        this.modified = true;
        this.status = st;
        // For example setStatus(UNAUTHORIZED) discards the body, while setStatus(SUCCESSFUL) keeps
        // it.
        if (st != SUCCESSFUL) {
            this.repData = null;
        }
    }

    public int getStatus() {
        return this.status;
    }
}
