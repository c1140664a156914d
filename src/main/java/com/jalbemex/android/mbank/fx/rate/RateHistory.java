/*
 * Turns a list of RateRecord entries into data for a rate history: formatted dates, base rates,
 * day-to-day trend codes and changes, and a per-day series for one month. setRecords must run
 * first. Each method walks the list in order, using the shared current field as scratch. On any
 * exception it logs and returns what it had built, or null. The trend and change methods compare
 * each record with the previous non-null one, so list order decides which rates are compared.
 */
package com.jalbemex.android.mbank.fx.rate;

import android.util.Log;

import com.jalbemex.android.mbank.common.DataFormatter;
import com.jalbemex.android.mbank.fx.markers.FxMarker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

public final class RateHistory implements FxMarker {
    private DataFormatter       helper;
    private String              startDate = "";
    private String              endDate = "";
    private String              title = "";
    private String              unit = "";
    private String              memo = "";

    /**
     * Entries are read as RateRecord, with a base rate that must parse as a number. getDailyRates
     * takes the day of month from characters 6 and 7 of each date.
     */
    private ArrayList           records;
    private RateRecord          current;

    public RateHistory() {
        helper = new DataFormatter();
    }

    public final void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public final void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public final void setUnit(String unit) {
        this.unit = unit;
    }

    public final void setMemo(String memo) {
        this.memo = memo;
    }

    public final String formatPeriod() {
        String formatted = "";
        // Only title decides whether text is produced; with an empty title the dates are ignored
        // and an empty string is returned.
        if (!"".equals(title)) {
            formatted = " " + DataFormatter.formatDateOrTime(startDate) + " ~ "
                      + DataFormatter.formatDateOrTime(endDate) + "(최종고시)]";
        }
        return formatted;
    }

    public final ArrayList getRecords() {
        return records;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setRecords(ArrayList records) {
        this.records = records;
    }

    public final String[] getDates() {
        String[] dates = null;

        try {
            if (!records.isEmpty()) {
                dates = new String[records.size()];

                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i) != null) {
                        current = (RateRecord)records.get(i);
                        dates[i] = DataFormatter.formatDateOrTime(current.getDate());
                        current = null;
                    }
                }
            }

        } catch (Exception e) {
            Log.d("d", "toTradingBasicRate() 에러");
        }

        return dates;
    }

    public final String[] getRates() {
        String[] rates = null;

        try {
            if (!records.isEmpty()) {
                rates = new String[records.size()];

                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i) != null) {
                        current = (RateRecord)records.get(i);
                        rates[i] = current.getBaseRate();
                        current = null;
                    }
                }
            }

        } catch (Exception e) {
            Log.d("d", "toTradingBasicRate() 에러");
        }

        return rates;
    }

    public final String[] getRateTrends() {
        String before = null;
        String[] trends = null;
        String amount = null;

        try {
            if (!records.isEmpty()) {
                trends = new String[records.size()];

                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i) != null) {
                        current = (RateRecord)records.get(i);
                        if (i == 0) {
                            trends[i] = "";
                        } else {
                            // The difference is rounded to two places half-up before its sign is
                            // read. For example, 1199.995 after 1200.50 is -0.505, which rounds to
                            // -0.51 and gives "2". A difference of -0.004 rounds to 0.00, which
                            // carries no minus sign and gives "0".
                            amount = new BigDecimal(current.getBaseRate()).subtract(new BigDecimal(before)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                            if (amount.indexOf("-") >= 0) {
                                trends[i] = "2";                                // 하락
                            } else {
                                if (Double.parseDouble(amount) == 0d) {
                                    trends[i] = "0";                            // 보합
                                } else {
                                    trends[i] = "1";                            // 상승
                                }
                            }
                        }
                        // before moves only on non-null records, so a null entry leaves its slot
                        // null and the next record is compared with the last non-null one. If
                        // entry 0 is null, before stays null and the next BigDecimal throws.
                        before = current.getBaseRate();
                        current = null;
                    }
                }
            }

        } catch (Exception e) {
            Log.d("d", "toTradingBasicRate() 에러");
        }

        return trends;
    }

    public final String[] getRateChanges() {
        String before = null;
        String[] changes = null;

        try {
            if (!records.isEmpty()) {
                changes = new String[records.size()];

                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i) != null) {
                        current = (RateRecord)records.get(i);
                        if (i == 0) {
                            // A non-null entry 0 reports no change. Later entries use the same
                            // rounding as getRateTrends, so 1210.00 after 1200.50 gives "9.50".
                            changes[i] = "0.00";
                        } else {
                            changes[i] = new BigDecimal(current.getBaseRate()).subtract(new BigDecimal(before)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                        }
                        before = current.getBaseRate();
                        current = null;
                    }
                }
            }

        } catch (Exception e) {
            Log.d("d", "toTradingBasicRate() 에러");
        }

        return changes;
    }

    // Result: [0] day labels, [1] rate per day (a missing day repeats the previous one), [2] rates sorted ascending
    public final ArrayList getDailyRates() {
        String[] dates = null;
        String[] values = null;
        double[] nums = null;
        ArrayList wrapper = null;
        int k = 0;

        try {
            if (!records.isEmpty()) {
                // The day of the last record, k, sets the length of all three arrays, so labels
                // run from 1 to k. A day that is not a number throws, and the method returns null.
                current = (RateRecord)records.get(records.size() - 1);
                k = Integer.parseInt(current.getDate().substring(6, 8));
                current = null;

                // start ends up as 1 on both branches, because the only value it can take from the
                // first record is parsed from "01".
                int start = 1;
                // current is left pointing at the first record. The i == 1 step reads it, so day 1
                // gets the first record's rate whatever that record's day is.
                current = (RateRecord)records.get(0);
                if ("01".equalsIgnoreCase(current.getDate().substring(6, 8))) {
                    start = Integer.parseInt(current.getDate().substring(6, 8));
                }

                dates = new String[k];
                values = new String[k];
                nums = new double[k];

                boolean isFound = false;

                Log.d("toNoticeDate02", k + " | " + start);

                for (int i = start; i <= k; i++) {
                    dates[i - 1] = Integer.toString(i);
                    if (i != 1) {
                        isFound = false;
                        for (int inner = 0; inner < records.size(); inner++) {
                            // On day k the search skips the first record. Day k then takes its
                            // rate from a later record with that day, or repeats the day before
                            // when there is none.
                            if (i == k && inner == 0) {
                                continue;
                            }
                            current = (RateRecord)records.get(inner);
                            if (i == Integer.parseInt(current.getDate().substring(6, 8))) {
                                values[i - 1] = current.getBaseRate();
                                nums[i - 1] = Double.parseDouble(current.getBaseRate());
                                isFound = true;
                            }
                            if (isFound) {
                                break;
                            }
                        }
                        if (!isFound) {
                            // A day with no record repeats the previous day's value. Day 1 is
                            // filled first, so i - 2 is never negative here.
                            values[i - 1] = values[i - 2];
                            nums[i - 1] = nums[i - 2];
                        }
                    } else {
                        values[i - 1] = current.getBaseRate();
                        nums[i - 1] = Double.parseDouble(current.getBaseRate());
                    }
                }

                // Only nums is sorted, so its positions no longer line up with the day labels. For
                // example, records for day 3 at 1200.5 and day 5 at 1210 give values 1200.5 for
                // days 1 to 4 and 1210 for day 5, and nums sorts into the same order.
                Arrays.sort(nums);

                // The wrapper is built only after every step succeeds, so any exception returns
                // null rather than a partial list.
                wrapper = new ArrayList();
                wrapper.add(dates);
                wrapper.add(values);
                wrapper.add(nums);
            }

        } catch (Exception e) {
            Log.d("d", "toTradingBasicRate() 에러");
        }

        return wrapper;
    }
}
