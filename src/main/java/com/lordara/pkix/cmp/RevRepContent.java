package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.x509.CRLs;
import com.lordara.pkix.cmp.crmf.control.CertId;

import java.security.cert.X509CRL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The complete syntax of RevRepContent is as follows:
 * <pre>
 * RevRepContent ::= SEQUENCE { 
 *     status SEQUENCE SIZE (1..MAX) OF PKIStatusInfo, 
 *     revCerts [0] SEQUENCE SIZE (1..MAX) OF CertId OPTIONAL, 
 *     crls [1] SEQUENCE SIZE (1..MAX) OF CertificateList OPTIONAL } 
 * </pre>
 */
public class RevRepContent implements ASN1Type {
    private Vector statuses = new Vector();
    private Vector revCerts = new Vector();
    private CRLs crls = new CRLs();

    public RevRepContent() {
    }

    /**
     * Adds a PKIStatusInfo element.
     *
     * @param stat PKIStatusInfo element.
     */
    public void addStatus(PKIStatusInfo stat) {
        statuses.addElement(stat);
    }

    /**
     * Adds a CertId element.
     *
     * @param id CertId element.
     */
    public void addCertId(CertId id) {
        revCerts.addElement(id);
    }

    /**
     * Adds a CRL element.
     *
     * @param crl X509CRL element.
     */
    public void addCRL(X509CRL crl) {
        crls.add(crl);
    }

    /**
     * Returns number of PKIStatusInfo elements.
     *
     * @return Number of PKIStatusInfo elements.
     */
    public int nOfStatuses() {
        return statuses.size();
    }

    /**
     * Returns number of CertId elements.
     *
     * @return Number of CertId elements.
     */
    public int nOfCertId() {
        return revCerts.size();
    }

    /**
     * Returns number of CRL elements.
     *
     * @return Number of CRL elements.
     */
    public int nOfCRLs() {
        return crls.size();
    }

    public void clearStatuses() {
        statuses.removeAllElements();
    }

    public void clearCertId() {
        revCerts.removeAllElements();
    }

    public void clearCRLs() {
        crls.clear();
    }

    public Enumeration getStatuses() {
        return statuses.elements();
    }

    public Enumeration getCertIds() {
        return revCerts.elements();
    }

    public Enumeration getCRLs() {
        return crls.elements();
    }

    /**
     * Returns a PKIStatusInfo element at an index. If index is out of range, null is returned.
     *
     * @param index
     * @return The PKIStatusInfo element at an index.
     */
    public PKIStatusInfo getStatusAt(int index) {
        // Out-of-range indexes, including negatives, return null instead of throwing.
        if (index < 0 || index >= statuses.size()) {
            return null;
        }
        return (PKIStatusInfo) statuses.elementAt(index);
    }

    /**
     * Returns a CertId element at an index. If index is out of range, null is returned.
     *
     * @param index
     * @return The CertId element at an index.
     */
    public CertId getCertIDAt(int index) {
        if (index < 0 || index >= revCerts.size()) {
            return null;
        }
        return (CertId) revCerts.elementAt(index);
    }

    /**
     * Encodes this object.
     *
     * @param encoder
     * @throws ASN1Exception
     */
    @Override
    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        // The status SEQUENCE OF is always written, even when no status was added, so an empty
        // list yields an empty sequence rather than omitting a mandatory field.
        int nSeq = encoder.encodeSequence();
        // status
        int nStatus = encoder.encodeSequenceOf();
        for (int i = 0; i < statuses.size(); i++) {
            PKIStatusInfo st = (PKIStatusInfo) statuses.elementAt(i);
            st.encode(encoder);
        }
        encoder.endOf(nStatus);
        // revCerts
        if (revCerts.size() > 0) {
            // The explicit [0] wrapper must be closed after the inner SEQUENCE OF, hence the two
            // endOf calls in reverse order.
            nStatus = encoder.encodeExplicit(ASN1Tag.makeContextTag(0));
            int nrevCerts = encoder.encodeSequenceOf();

            for (int i = 0; i < revCerts.size(); i++) {
                CertId crtid = (CertId) revCerts.elementAt(i);
                // Each CertId is written from its own encoding rather than through encode, so the
                // CertId must be encodable on its own.
                encoder.encodeAny(crtid.getEncoded());
            }
            encoder.endOf(nrevCerts);
            encoder.endOf(nStatus);
        }
        // crls
        if (crls.size() > 0) {
            nStatus = encoder.encodeExplicit(ASN1Tag.makeContextTag(1));
            crls.encode(encoder);
            encoder.endOf(nStatus);
        }
        encoder.endOf(nSeq);
    }

    /**
     * Decodes this Object from an encoded data.
     *
     * @param decoder
     * @throws ASN1Exception
     */
    @Override
    public void decode(ASN1Decoder decoder) throws ASN1Exception {
        // All three lists are emptied first so decoding into a reused object does not append to
        // earlier contents.
        statuses.removeAllElements();
        revCerts.removeAllElements();
        crls.clear();
        int nSeq = decoder.decodeSequence();
        // status
        int nStatus = decoder.decodeSequenceOf();
        while (!decoder.endOf(nStatus)) {
            PKIStatusInfo st = new PKIStatusInfo();
            st.decode(decoder);
            statuses.addElement(st);
        }
        // revCerts [0]
        if (!decoder.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            nStatus = decoder.decodeExplicit(ASN1Tag.makeContextTag(0));
            int nrevCerts = decoder.decodeSequenceOf();
            while (!decoder.endOf(nrevCerts)) {
                CertId crtid = new CertId();
                crtid.decode(decoder);
                revCerts.addElement(crtid);
            }
            // Closing the explicit [0] wrapper must come after the inner SEQUENCE OF ends, or the
            // crls field would be read inside it.
            decoder.endOf(nStatus);
        }
        // crls [1]
        if (!decoder.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
            nStatus = decoder.decodeExplicit(ASN1Tag.makeContextTag(1));
            // The CRL list decodes itself inside the [1] wrapper; its own encode is the matching
            // call on the write side.
            crls.decode(decoder);
            decoder.endOf(nStatus);
        }
        decoder.endOf(nSeq);

    }
}
