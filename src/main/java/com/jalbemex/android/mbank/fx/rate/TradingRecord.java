/*
 * Holds one trading-rate entry as strings: cash, send and tc buy and sell rates, base rate,
 * spread, change amount, date and note. TradingTable reads it through the getters, lowercasing the
 * date, collecting notes and cash buy rates, and packing nine fields into dialog rows. time and
 * changeType have setters only and cannot be read back.
 */
package com.jalbemex.android.mbank.fx.rate;

public final class TradingRecord {

    /**
     * All fields start as empty strings, so a getter returns null only if its setter was given
     * null.
     */
    private String date = "";
    private String time = "";
    private String cashBuy = "";
    private String cashSell = "";
    private String sendBuy = "";
    private String sendSell = "";
    private String tcBuy = "";
    private String tcSell = "";
    private String baseRate = "";
    private String spread = "";
    private String changeAmount = "";
    private String changeType = "";
    private String note = "";

    public TradingRecord() {
    }

    public final String getDate() {
        return date;
    }

    public final String getCashBuy() {
        return cashBuy;
    }

    public final String getCashSell() {
        return cashSell;
    }

    public final String getSendBuy() {
        return sendBuy;
    }

    public final String getSendSell() {
        return sendSell;
    }

    public final String getTcBuy() {
        return tcBuy;
    }

    public final String getTcSell() {
        return tcSell;
    }

    public final String getBaseRate() {
        return baseRate;
    }

    public final String getSpread() {
        return spread;
    }

    /**
     * TradingTable places this value last in each nine-column row.
     */
    public final String getChangeAmount() {
        return changeAmount;
    }

    public final String getNote() {
        return note;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final void setCashBuy(String cashBuy) {
        this.cashBuy = cashBuy;
    }

    public final void setCashSell(String cashSell) {
        this.cashSell = cashSell;
    }

    public final void setSendBuy(String sendBuy) {
        this.sendBuy = sendBuy;
    }

    public final void setSendSell(String sendSell) {
        this.sendSell = sendSell;
    }

    public final void setTcBuy(String tcBuy) {
        this.tcBuy = tcBuy;
    }

    public final void setTcSell(String tcSell) {
        this.tcSell = tcSell;
    }

    public final void setBaseRate(String baseRate) {
        this.baseRate = baseRate;
    }

    public final void setSpread(String spread) {
        this.spread = spread;
    }

    public final void setChangeAmount(String changeAmount) {
        this.changeAmount = changeAmount;
    }

    public final void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public final void setNote(String note) {
        this.note = note;
    }

}
