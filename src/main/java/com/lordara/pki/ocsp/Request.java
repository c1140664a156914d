/*
 * One entry of an OCSP request list: a CertID naming the certificate asked about, plus optional
 * per-entry extensions under an explicit [0]. An entry is either built from an issuer and a
 * certificate using a SHA1 or MD5 CertID, or decoded into the CertID made by the no-argument
 * constructor.
 */
package com.lordara.pki.ocsp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.asn1.useful.Extensions;

import java.security.cert.X509Certificate;

public class Request extends ASN1Object {
    /**
     * Encoded only when it holds at least one extension.
     */
    Extensions exts = new Extensions();
    CertID cid;

    public Request() {
        this.cid = new CertID();
    }

    public Request(String hash, X509Certificate ca, X509Certificate crt)
            throws OCSPException {
        this.modified = true;
        set(hash, ca, crt);
    }

    public void set(String hash, X509Certificate ca, X509Certificate crt)
            throws OCSPException {
        // Hash names are matched case-sensitively, so "sha1" throws and leaves cid unchanged.
        if (hash.equals("SHA1")) {
            this.cid = new CertID(AlgorithmID.SHA1, ca, crt);
        }
        else if (hash.equals("MD5")) {
            this.cid = new CertID(AlgorithmID.MD5, ca, crt);
        }
        else {
            throw new OCSPException("No such algorithm exist");
        }
    }

    public CertID getCertID() {
        return this.cid;
    }

    public void encode(ASN1Encoder enc)
            throws ASN1Exception {
        int reqseq = enc.encodeSequence();
        this.cid.encode(enc);
        if (this.exts.size() > 0) {
            int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            this.exts.encode(enc);
            enc.endOf(exp);
        }
        enc.endOf(reqseq);
    }

    public void decode(ASN1Decoder dec)
            throws ASN1Exception {
        int reqseq = dec.decodeSequence();
        // Decodes into the existing cid, which the no-argument constructor creates.
        this.cid.decode(dec);

        // Cleared first so that an absent field leaves no extensions from earlier use.
        this.exts.clear();
        if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            this.exts.decode(dec);
            dec.endOf(exp);
        }

        dec.endOf(reqseq);
    }

    public byte[] getExtensionValue(String oid) {
        Extension extn;
        extn = this.exts.getExtension(oid);

        return extn != null ? extn.getExtValue() : null;
    }

    public void addExtension(Extension ext) {
        // Changes made after the entry was added to an OCSPRequest only reach that request's
        // encoding once its signed part is re-encoded.
        this.modified = true;
        this.exts.add(ext);
    }

    public void clearExtensions() {
        this.modified = true;
        this.exts.clear();
    }

    public void removeExtension(String oid) {
        this.modified = true;
        this.exts.remove(oid);
    }
}
