/*
 * Holds one currency row as plain strings: names, symbol, unit amount, buy, sell and base rates,
 * country, code and flag. Each value is set through its own setter and read back by CurrencyTable,
 * which lowercases the code, collects display names and rates, and packs eight of the fields into
 * dialog rows.
 */
package com.jalbemex.android.mbank.fx.rate;

public final class CurrencyItem {
    /**
     * Every field starts as an empty string, so a getter returns null only if its setter was given
     * null.
     */
    private String name = "";
    private String symbol = "";
    private String unitAmount = "";
    private String buyRate = "";
    private String sellRate = "";
    private String country = "";
    private String code = "";
    private String displayName = "";
    private String flag = "";
    /**
     * This field has a setter but no getter, so CurrencyTable builds its rate arrays from rate,
     * not from this value.
     */
    private String baseRate = "";
    private String rate = "";

    public CurrencyItem() {
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getSymbol() {
        return symbol;
    }

    public final void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public final String getUnitAmount() {
        return unitAmount;
    }

    public final void setUnitAmount(String unitAmount) {
        this.unitAmount = unitAmount;
    }

    public final String getBuyRate() {
        return buyRate;
    }

    public final void setBuyRate(String buyRate) {
        this.buyRate = buyRate;
    }

    public final String getSellRate() {
        return sellRate;
    }

    public final void setSellRate(String sellRate) {
        this.sellRate = sellRate;
    }

    public final String getCountry() {
        return country;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final void setBaseRate(String baseRate) {
        this.baseRate = baseRate;
    }

    public final String getRate() {
        return rate;
    }

    public final void setRate(String rate) {
        this.rate = rate;
    }

    public final String getFlag() {
        return flag;
    }

    public final void setFlag(String flag) {
        this.flag = flag;
    }
}
