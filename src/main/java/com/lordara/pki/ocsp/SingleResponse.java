package com.lordara.pki.ocsp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.asn1.useful.Extensions;

import java.util.Date;

/**
 * This is an OCSP SingleResponse class.
 *
 */
public class SingleResponse extends ASN1Object {
    public static final int good = 0;
    public static final int revoked = 1;
    public static final int unknown = 2;
    /**
     * CertStatus CHOICE tags in BER form: context [0] primitive, [1] constructed, [2] primitive.
     * Their order matches the values of good, revoked and unknown.
     */
    private static int[] taglist = {0x80, 0xA1, 0x82};

    CertID cid;
    int status;
    Date revocationTime;
    boolean reasonExist;
    int reason;
    Date thisUpdate;
    Date nextUpdate;
    Extensions exts;

    /**
     * This is the constructor.
     */
    public SingleResponse() {
        cid = new CertID();
        status = good;
        revocationTime = null;
        reason = 0;
        thisUpdate = null;
        nextUpdate = null;
        exts = new Extensions();
    }

    /**
     * Sets CertID. Overrides the field of the message.
     */
    public void setCertID(CertID id) {
        modified = true;
        cid = id;
    }

    /**
     * Gets the CertID.
     */
    public CertID getCertID() {
        return cid;
    }

    /**
     * Sets the date of this update. If it is never set, the field is
     * initialized with the current date when the encoding method is called.
     */
    public void setThisUpdate(Date t) {
        modified = true;
        thisUpdate = new Date(t.getTime());
    }

    /**
     * Get the date of this update.
     */
    public Date getThisUpdate() {
        // Throws NullPointerException unless thisUpdate was set, decoded, or filled in by encode.
        return new Date(thisUpdate.getTime());
    }

    /**
     * Set the date of next update.
     */
    public void setNextUpdate(Date t) {
        modified = true;
        nextUpdate = new Date(t.getTime());
    }

    /**
     * Get the date of next update.
     */
    public Date getNextUpdate() {
        return (nextUpdate == null) ? null : new Date(nextUpdate.getTime());
    }

    /**
     * Sets the status code.
     */
    public void setStatus(int s) {
        modified = true;
        status = s;
    }

    /**
     * Set this for the status of good.
     */
    public void setStatusGood() {
        modified = true;
        status = good;
    }

    /**
     * Set this for the status of unknown.
     */
    public void setStatusUnknown() {
        modified = true;
        status = unknown;
    }

    /**
     * Set this for the status of revoked.
     */
    public void setStatusRevoked(Date t) {
        // The two-argument overload sets reasonExist to true, so it must be cleared afterwards.
        // Otherwise a reason of 0 would be encoded.
        setStatusRevoked(t, 0);
        reasonExist = false;
    }

    /**
     * Set this for the status of revoked with a reason.
     */
    public void setStatusRevoked(Date t, int reason) {
        modified = true;
        revocationTime = new Date(t.getTime());
        this.reason = reason;
        reasonExist = true;
        status = revoked;
    }

    /**
     * Whether it is good or not.
     */
    public boolean isStatusGood() {
        return (status == good);
    }

    /**
     * Whether it is unknown or not.
     */
    public boolean isStatusUnknown() {
        return (status == unknown);
    }

    /**
     * Whether it has been revoked or not.
     */
    public boolean isStatusRevoked() {
        return (status == revoked);
    }

    /**
     * Get the time that it has been revoked.
     */
    public Date getRevocationTime() {
        // Returns null whenever the status is not revoked, even if a revocation time is still
        // stored.
        return (status == revoked && revocationTime != null) ? new Date(revocationTime.getTime()) : null;
    }

    /**
     * Gets the revocation reason.
     */
    public int getRevocationReason() {
        // Returns 0 when no reason was given and is not checked against the status.
        return reason;
    }

    /**
     * Get the extension value of this single response.
     */
    public byte[] getExtensionValue(String oid) {
        Extension extn = exts.getExtension(oid);
        return (extn != null) ? extn.getExtValue() : null;
    }

    /**
     * Add an extension to this single response.
     */
    public void addExtension(Extension ext) {
        modified = true;
        exts.add(ext);
    }

    /**
     * Clear extensions.
     */
    public void clearExtensions() {
        modified = true;
        exts.clear();
    }

    /**
     * Remove an extension.
     */
    public void removeExtension(String oid) {
        modified = true;
        exts.remove(oid);
    }

    @Override
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int seq = enc.encodeSequence();
        cid.encode(enc);
        // The status value doubles as the context tag number, so good, revoked and unknown must
        // stay 0, 1 and 2.
        if (status == good || status == unknown) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(status));
            enc.encodeNull();
        }
        else if (status == revoked) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(status));
            int seq2 = enc.encodeSequence();
            enc.encodeGeneralizedTime(revocationTime);
            if (reasonExist) {
                int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
                enc.encodeEnumeration(reason);
                enc.endOf(exp);
            }
            enc.endOf(seq2);
        }
        else {
            // Reached only when setStatus was given a value other than 0, 1 or 2.
            throw new ASN1Exception("Inconsistent State");
        }
        // This changes the object: the first encode stores the current time, and later encodes
        // reuse it.
        if (thisUpdate == null) {
            thisUpdate = new Date();
        }
        enc.encodeGeneralizedTime(thisUpdate);
        if (nextUpdate != null) {
            int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            enc.encodeGeneralizedTime(nextUpdate);
            enc.endOf(exp);
        }
        if (exts.size() > 0) {
            int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
            exts.encode(enc);
            enc.endOf(exp);
        }
        enc.endOf(seq);
    }

    /**
     * @param dec a proper decoder.
     * @exception com.lordara.pki.asn1.ASN1Exception
     */
    @Override
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int seq = dec.decodeSequence();
        cid.decode(dec);
        int tag = dec.decodeChoice(taglist);
        // A result of 0 is treated as no alternative having matched.
        if (tag == 0) {
            throw new ASN1Exception("Unexpected tag");
        }
        if (tag == taglist[0]) {
            dec.nextIsImplicit(tag);
            dec.decodeNull();
            status = good;
        }
        else if (tag == taglist[1]) {
            dec.nextIsImplicit(tag);
            int seq2 = dec.decodeSequence();
            revocationTime = dec.decodeGeneralizedTime();
            // nextIsOptional returns true when the element is absent. A missing reason resets
            // reason to 0 so a value from an earlier decode does not linger.
            if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
                // if there is a reason
                int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
                reason = dec.decodeEnumeration();
                reasonExist = true;
                dec.endOf(exp);
            }
            else {
                reasonExist = false;
                reason = 0;
            }
            dec.endOf(seq2);
            status = revoked;
        }
        else {
            dec.nextIsImplicit(tag);
            dec.decodeNull();
            status = unknown;
        }
        thisUpdate = dec.decodeGeneralizedTime();
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            nextUpdate = null;
        }
        else {
            int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            nextUpdate = dec.decodeGeneralizedTime();
            dec.endOf(exp);
        }
        // Cleared first so a reused object keeps no extensions from a previous decode.
        exts.clear();
        if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
            int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
            exts.decode(dec);
            dec.endOf(exp);
        }
        dec.endOf(seq);
    }
}
