/*
 * Holds one rate-related settings record as strings. Unlike the other value classes here, its
 * fields start null, so a getter returns null until its setter runs. Several fields have setters
 * only. range is the one value parsed, into a start and an end integer.
 */
package com.jalbemex.android.mbank.fx.rate;

import com.jalbemex.android.mbank.fx.markers.FxMarker;

public final class RateInfo implements FxMarker {
    private String code;
    private String label;
    private String kind;
    private String type;
    private String source;
    private String status;
    private String region;
    private String startTime;
    private String endTime;
    private String rateLimit;
    private String minAmount;
    private String maxAmount;
    private String memo;
    private String ratio;
    private String period;
    private String note;
    private String flag;
    /**
     * The string is not checked when set; getRangeStart and getRangeEnd split and parse it again
     * on every call.
     */
    private String range;
    private String extra;

    public RateInfo() {
    }

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getRateLimit() {
        return rateLimit;
    }

    public final void setRateLimit(String rateLimit) {
        this.rateLimit = rateLimit;
    }

    public final String getMaxAmount() {
        return maxAmount;
    }

    public final void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public final String getPeriod() {
        return period;
    }

    public final void setPeriod(String period) {
        this.period = period;
    }

    public final String getNote() {
        return note;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final void setKind(String kind) {
        this.kind = kind;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setRegion(String region) {
        this.region = region;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public final void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public final void setMemo(String memo) {
        this.memo = memo;
    }

    public final void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public final void setFlag(String flag) {
        this.flag = flag;
    }

    public final void setRange(String range) {
        this.range = range;
    }

    /**
     * range is expected as "start,end"; -1 is returned when range is null or empty.
     */
    public final int getRangeStart() {
        // "3,7" gives 3 and "5" gives 5. parseInt does not trim, so " 3,7" throws
        // NumberFormatException. ",7" also throws, because its first part is empty.
        return range != null && !"".equals(range) ? Integer.parseInt(range.split(",")[0]) : -1;
    }

    /**
     * Reads the second comma-separated part; -1 is returned when there is no second part.
     */
    public final int getRangeEnd() {
        // "3,7" gives 7, while "5" or an empty string split into one part and give -1. "3, 7"
        // throws because the second part keeps its leading space. Parts after the second are
        // ignored.
        return range != null && range.split(",").length > 1 ? Integer.parseInt(range.split(",")[1]) : -1;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }
}
