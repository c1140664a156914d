package com.lordara.pki.ocsp.api;

/**
 * This is a OCSP Response Message.
 *
 */
public class OCSPResMsg {
    private String length;
    private String status;
    private String revokeDate;
    private String revokeReason;

    /**
     * This is the constructor.
     */
    public OCSPResMsg() {
        // Every field reads "UNKNOWN" until requestRAW fills it. A parsed record sets all four
        // fields.
        length = "UNKNOWN";
        status = "UNKNOWN";
        revokeDate = "UNKNOWN";
        revokeReason = "UNKNOWN";
    }

    /**
     * This set the response message's length
     */
    public void putLength(String length) {
        // requestRAW passes the record length as decimal text.
        this.length = length;
    }

    /**
     * This set the response message's status
     */
    public void putStatus(String status) {
        this.status = status;
    }

    /**
     * This set the response message's revocation date
     */
    public void putRevokeDate(String date) {
        // requestRAW passes the 14 characters at record positions 2 to 15.
        this.revokeDate = date;
    }

    /**
     * This set the response message's revocation reason
     */
    public void putRevokeReason(String reason) {
        // requestRAW passes everything from position 16 to the record length.
        this.revokeReason = reason;
    }

    /**
     * This return the response message's length
     */
    public String getLength() {
        return this.length;
    }

    /**
     * This return the response message's status
     */
    public String getStatus() {
        return this.status;
    }

    /**
     * This return the response message's revocation date
     */
    public String getRevokeDate() {
        return this.revokeDate;
    }

    /**
     * This return the response message's revocation reason
     */
    public String getRevokeReason() {
        return this.revokeReason;
    }
}
