package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class represents an ASN.1 Time
 * It will decode either the UTCTime or the GeneralizedTime.
 * When encoding, Time will use UTCTime unless the
 * time is past the end of 2049.  GeneralizedTime will
 * be used in that case.
 */
public class Time implements ASN1Type {
    /* UTCTime (23) and GeneralizedTime (24) tags */
    private static final int[] taglist = {
        ASN1Tag.UTCTIME,
        ASN1Tag.GENERALIZEDTIME
    };
    private static Date utcLimit;

    static {
        Calendar cal;
        cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Calendar months are zero-based, so 11 is December. The milliseconds are not cleared, so
        // they carry over from the current time.
        cal.set(2049, 11, 31, 23, 59, 59);
        utcLimit = cal.getTime();
    }

    private Date value;
    private boolean forceGeneralizedTime;

    /**
     * Constructor
     * This will initialize the value to the
     * current time.
     */
    public Time() {
        super();
        value = new Date();
    }

    /**
     * Constructor
     * This will initialize the value to the given in-parameter.
     * @param v   A date to set as the value.
     * @see #setTime
     */
    public Time(Date v) {
        super();
        // The Date is copied so later changes to the caller's object do not alter this value.
        value = new Date(v.getTime());
    }

    /**
     * Set the value of this Time.
     * @param v    The date to set.
     */
    public void setTime(Date v) {
        value = new Date(v.getTime());
    }

    /**
     * Retreive the value of this Time.
     * @return a copy of the value.
     */
    public Date getTime() {
        // A copy is returned so callers cannot change the stored value.
        return new Date(value.getTime());
    }

    /**
     * Controls the encoding of the Time.
     * Dates before the end of 2049 are normally encoded as UTCTime.
     * When this is set, the Time will always encode with a
     * GeneralizedTime.
     * @param f true to always encode as GeneralizedTime
     */
    public void setForceGeneralizedTime(boolean f) {
        forceGeneralizedTime = f;
    }


    /**
     * Decode the ASN.1 Time value (a Date) from the decoder.
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        // Only the two listed tags are expected. Anything else throws.
        int tag = dec.decodeChoice(taglist);
        if (tag == ASN1Tag.UTCTIME) {
            value = dec.decodeUTCTime();
        } else if (tag == ASN1Tag.GENERALIZEDTIME) {
            value = dec.decodeGeneralizedTime();
        } else {
            throw new ASN1Exception("Unexpected tag: " +
                ASN1Tag.tagToString(tag));
        }
    }

    /**
     * Encode the ASN.1 Date to the encoder.
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        enc.encodeChoice(0, taglist);
        if (forceGeneralizedTime) {
            enc.encodeGeneralizedTime(value);
        } else {
            // The limit itself and any later instant are encoded as GeneralizedTime. UTCTime is
            // used only for instants strictly before it.
            if (value.before(utcLimit)) {
                enc.encodeUTCTime(value);
            } else {
                enc.encodeGeneralizedTime(value);
            }
        }
    }

    /**
     * Outputs this ASN1 type to a string.
     */
    public String toString() {
        return value.toString();
    }
}
