/*
 * Turns a list of TradingRecord objects into what a trading-rate screen shows: lowercase dates,
 * notes, cash buy rates and nine-field dialog rows. These cover either the first rowCount items or
 * the items picked by index-matched flags. setItems must run before any getter. The array and row
 * getters walk the list through the shared currentItem field, catch any exception, log it and
 * return what they had built. rowCount is widened to the list size by any getter while useAllItems
 * is true, and stays there until resetRowCount.
 */
package com.jalbemex.android.mbank.fx.rate;

import android.util.Log;

import com.jalbemex.android.mbank.common.DataFormatter;
import com.jalbemex.android.mbank.fx.markers.FxMarker;

import java.util.ArrayList;

public final class TradingTable implements FxMarker {
    private DataFormatter helper;

    private String round = "";

    private String startDate = "";
    private String endDate = "";
    private String subtitle = "";
    private String title = "";

    private boolean useAllItems = false;
    /**
     * Number of leading items the getters read. It is 5 by default, and clearing useAllItems does
     * not narrow it after a getter has widened it.
     */
    private int rowCount = 5;

    private ArrayList items;
    private TradingRecord currentItem;

    public TradingTable() {
        helper = new DataFormatter();
    }

    public final void setRound(String round) {
        this.round = round;
    }

    public final void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public final void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public final String formatHeader() {
        String formatted = "";
        // The header is skipped only when both dates are empty; round plays no part in that
        // choice.
        if ("".equals(startDate) && "".equals(endDate)) {
            // do nothing
        } else {
            formatted = " " + DataFormatter.formatDateOrTime(startDate) + " ~ "
                      + DataFormatter.formatDateOrTime(endDate)
                      + DataFormatter.defaultEmpty("(" + round + " 회차)") + "]";
        }
        return formatted;
    }

    public final ArrayList getItems() {
        return items;
    }

    public final void setItems(ArrayList items) {
        this.items = items;
    }

    public final void setUseAllItems(boolean should) {
        useAllItems = should;
    }

    public final String[] getDates() {
        String[] codes = null;

        try {
            // A null list throws here and the method returns null; an empty list also returns
            // null, because the array is allocated only after this check.
            if (!items.isEmpty()) {
                if (useAllItems) rowCount = items.size();

                // With useAllItems false and fewer than five items, items.get throws past the end.
                // Two items give [a, b, null, null, null].
                codes = new String[rowCount];

                for (int i = 0; i < rowCount; i++) {
                    if (items.get(i) != null) {
                        currentItem = null;
                        currentItem = (TradingRecord)items.get(i);
                        // Lowercasing changes only letters, so digits in the date pass through
                        // unchanged.
                        codes[i] = currentItem.getDate().toLowerCase();
                    }
                }
            }

        } catch (Exception e) {
            Log.d("d", "toCurrencyCode() 에러");
        }

        return codes;
    }

    public final String[] getNotes() {
        String[] names = null;

        try {
            if (!items.isEmpty()) {
                if (useAllItems) rowCount = items.size();

                names = new String[rowCount];

                for (int i = 0; i < rowCount; i++) {
                    if (items.get(i) != null) {
                        currentItem = null;
                        currentItem = (TradingRecord)items.get(i);
                        names[i] = currentItem.getNote();
                    }
                }
            }


        } catch (Exception e) {
            Log.d("d", "tocurrency() 에러");
        }

        return names;
    }

    public final String[] getCashBuys() {
        String[] rates = null;

        try {
            if (!items.isEmpty()) {
                if (useAllItems) rowCount = items.size();

                rates = new String[rowCount];

                for (int i = 0; i < rowCount; i++) {
                    if (items.get(i) != null) {
                        currentItem = (TradingRecord)items.get(i);
                        rates[i] = currentItem.getCashBuy();
                        currentItem = null;
                    }
                }
            }

        } catch (Exception e) {
            Log.d("d", "toTradingBasicRate() 에러");
        }

        return rates;
    }

    public final String[] getSelectedValues(String[] flags, String[] countries, int limit) {
        String[] rate = null;
        int i2 = 0;

        try {
            if (!items.isEmpty()) {
                // The result has room for limit - 1 values. A further match throws when written
                // past the end, and the catch returns the array as filled so far.
                rate = new String[limit - 1];

                // flags, countries and items are paired by index, and the cash buy rate of each
                // match is packed from slot 0. Only countries are lowercased, so a flag must
                // already be lowercase to match.
                for (int i = 0; i < flags.length; i++) {
                    currentItem = (TradingRecord)items.get(i);

                    if (flags[i] != null && countries[i].toLowerCase().equals(flags[i])) {
                        rate[i2] = currentItem.getCashBuy();
                        i2++;
                    }
                    currentItem = null;
                }
            }

        } catch (Exception e) {
            Log.d("d", "toTradingBasicRate() 에러");
        }

        return rate;
    }

    /**
     * Uses the same index pairing as getSelectedValues, but matches on
     * DataFormatter.extractLetters of each country and returns the country strings. It has no
     * catch, so a short argument or too many matches throws to the caller.
     */
    public static String[] filterSelected(String[] flags, String[] countries, int limit) {
        String[] rate = null;
        int i2 = 0;
        DataFormatter helper = new DataFormatter();

        rate = new String[limit - 1];
        for (int i = 0; i < countries.length; i++) {
            if (flags[i] != null && DataFormatter.extractLetters(countries[i]).toLowerCase().equals(flags[i])) {
                rate[i2] = countries[i];
                i2++;
            }
        }

        return rate;
    }

    public final ArrayList getDialogRows() {
        ArrayList rows = null;

        try {
            // The list is created before the items check, so a null or empty items list yields an
            // empty list rather than null.
            rows = new ArrayList();
            if (!items.isEmpty()) {
                if (useAllItems) rowCount = items.size();

                for (int i = 0; i < rowCount; i++) {
                    if (items.get(i) != null) {
                        currentItem = (TradingRecord)items.get(i);
                        // Fixed column order: tc sell, send buy, tc buy, cash sell, base rate,
                        // send sell, cash buy, spread, change amount. getSelectedRows builds its
                        // rows in the same order.
                        String[] row = new String[] {
                            currentItem.getTcSell(),    currentItem.getSendBuy(),   currentItem.getTcBuy(),     currentItem.getCashSell(),
                            currentItem.getBaseRate(),  currentItem.getSendSell(),  currentItem.getCashBuy(),   currentItem.getSpread(),
                            currentItem.getChangeAmount()
                        };

                        rows.add(row);
                    }
                }
            }

        } catch (Exception e) {
            Log.d("d", "toDialogList() 에러");
        }

        return rows;
    }

    /**
     * cols takes the place of flags and rows the place of countries in getSelectedValues. rows[i]
     * is lowercased and compared with cols[i], item i is added on a match, and rowCount is
     * ignored.
     */
    public final ArrayList getSelectedRows(String[] cols, String[] rows) {
        ArrayList specific = null;

        try {
            specific = new ArrayList();
            if (!items.isEmpty()) {
                for (int i = 0; i < cols.length; i++) {
                    currentItem = (TradingRecord)items.get(i);

                    if (cols[i] != null && rows[i].toLowerCase().equals(cols[i])) {
                        String[] row = new String[] {
                            currentItem.getTcSell(),    currentItem.getSendBuy(),   currentItem.getTcBuy(),     currentItem.getCashSell(),
                            currentItem.getBaseRate(),  currentItem.getSendSell(),  currentItem.getCashBuy(),   currentItem.getSpread(),
                            currentItem.getChangeAmount()
                        };

                        specific.add(row);
                    }
                    currentItem = null;
                }
            }

        } catch (Exception e) {
            Log.d("d", "toDialogList() 에러");
        }

        return specific;
    }

    /**
     * Restores the default of five rows after a getter has widened rowCount under useAllItems.
     */
    public final void resetRowCount() {
        rowCount = 5;
    }

}
