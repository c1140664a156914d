/*
 * Holds one rate-history entry as strings, filled field by field through setters. Only date and
 * base rate can be read back. RateHistory reads these two, parsing the base rate as a number and
 * taking the day from characters 6 and 7 of the date.
 */
package com.jalbemex.android.mbank.fx.rate;

public final class RateRecord {

    /**
     * Every field starts as an empty string. An unset base rate that reaches RateHistory's
     * BigDecimal or Double parsing throws there.
     */
    private String date = "";
    private String time = "";
    private String cashBuyRate = "";
    private String cashSellRate = "";
    private String sendRate = "";
    private String receiveRate = "";
    private String tcBuyRate = "";
    private String baseRate = "";
    private String tcSellRate = "";
    private String note = "";
    private String unit = "";
    private String changeType = "";

    public final String getDate() {
        return date;
    }

    public final String getBaseRate() {
        return baseRate;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final void setCashBuyRate(String cashBuyRate) {
        this.cashBuyRate = cashBuyRate;
    }

    public final void setCashSellRate(String cashSellRate) {
        this.cashSellRate = cashSellRate;
    }

    public final void setSendRate(String sendRate) {
        this.sendRate = sendRate;
    }

    public final void setReceiveRate(String receiveRate) {
        this.receiveRate = receiveRate;
    }

    public final void setTcBuyRate(String tcBuyRate) {
        this.tcBuyRate = tcBuyRate;
    }

    public final void setBaseRate(String baseRate) {
        this.baseRate = baseRate;
    }

    public final void setTcSellRate(String tcSellRate) {
        this.tcSellRate = tcSellRate;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final void setUnit(String unit) {
        this.unit = unit;
    }

    public final void setChangeType(String changeType) {
        this.changeType = changeType;
    }
}
