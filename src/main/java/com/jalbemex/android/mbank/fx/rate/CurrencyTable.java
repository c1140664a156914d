/*
 * Turns a list of CurrencyItem objects into what a currency-rate screen shows: lowercase codes,
 * display names, rates and eight-field dialog rows. These cover either the first rowCount items or
 * the items picked by index-matched flags. setItems must run before any getter. The array and row
 * getters walk the list through the shared currentItem field, catch any exception, log it and
 * return whatever they had built. rowCount is shared state: a getter called while useAllItems is
 * true sets it to the list size, and it stays there until resetRowCount.
 */
package com.jalbemex.android.mbank.fx.rate;

import android.util.Log;

import com.jalbemex.android.mbank.common.DataFormatter;
import com.jalbemex.android.mbank.fx.markers.FxMarker;

import java.util.ArrayList;

public final class CurrencyTable implements FxMarker {
    private DataFormatter helper;

    private String title = "";
    private String subtitle = "";
    private String round = "";
    private String footer = "";
    private String caption = "";

    private boolean useAllItems = false;
    /**
     * Number of leading items the getters read. It is 5 by default and widened to items.size() by
     * any getter while useAllItems is set. Clearing useAllItems does not narrow it again.
     */
    private int rowCount = 5;

    private ArrayList items;
    private CurrencyItem currentItem;

    public CurrencyTable() {
        helper = new DataFormatter();
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setRound(String round) {
        this.round = round;
    }

    public final String formatHeader() {
        String formatted = "";
        // The header is built only when at least one of title, subtitle and round is non-empty;
        // otherwise an empty string is returned.
        if ("".equals(title) && "".equals(subtitle) && "".equals(round)) {
            // do nothing
        } else {
            formatted = " " + DataFormatter.formatDateOrTime(title) + " "
                      + DataFormatter.formatDateOrTime(subtitle) + " "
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

    public final String[] getCodes() {
        String[] codes = null;

        try {
            // A null list throws here and the method returns null; an empty list also returns
            // null, because the array is allocated only after this check.
            if (!items.isEmpty()) {
                if (useAllItems) rowCount = items.size();

                // With useAllItems false and fewer than five items, items.get throws past the end
                // of the list. Three items give [a, b, c, null, null], since earlier slots are
                // already filled.
                codes = new String[rowCount];

                for (int i = 0; i < rowCount; i++) {
                    if (items.get(i) != null) {
                        currentItem = null;
                        currentItem = (CurrencyItem)items.get(i);
                        codes[i] = currentItem.getCode().toLowerCase();
                    }
                }
            }

        } catch (Exception e) {
            Log.d("d", "toCurrencyCode() 에러");
        }

        return codes;
    }

    public final String[] getDisplayNames() {
        String[] names = null;

        try {
            if (!items.isEmpty()) {
                if (useAllItems) rowCount = items.size();

                names = new String[rowCount];

                for (int i = 0; i < rowCount; i++) {
                    if (items.get(i) != null) {
                        currentItem = null;
                        currentItem = (CurrencyItem)items.get(i);
                        names[i] = currentItem.getDisplayName();
                    }
                }
            }


        } catch (Exception e) {
            Log.d("d", "tocurrency() 에러");
        }

        return names;
    }

    public final String[] getRates() {
        String[] rates = null;

        try {
            if (!items.isEmpty()) {
                if (useAllItems) rowCount = items.size();

                rates = new String[rowCount];

                for (int i = 0; i < rowCount; i++) {
                    if (items.get(i) != null) {
                        currentItem = (CurrencyItem)items.get(i);
                        rates[i] = currentItem.getRate();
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

                // flags, countries and items are paired by index. Only countries are lowercased
                // before the case-sensitive equals, so a flag must already be lowercase to match.
                for (int i = 0; i < flags.length; i++) {
                    currentItem = (CurrencyItem)items.get(i);

                    if (flags[i] != null && countries[i].toLowerCase().equals(flags[i])) {
                        // Matches are packed from slot 0. For example, flags [usd, null, jpy]
                        // against countries [USD, EUR, JPY] put the rates of items 0 and 2 in
                        // slots 0 and 1.
                        rate[i2] = currentItem.getRate();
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
     * DataFormatter.extractLetters of each country and returns the country strings themselves. It
     * has no catch, so a short argument or more than limit - 1 matches throws to the caller.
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
                        currentItem = (CurrencyItem)items.get(i);
                        // Fixed column order: sell rate, country, unit amount, buy rate, symbol,
                        // name, rate, flag. getSelectedRows builds its rows in the same order.
                        String[] row = new String[] {
                            currentItem.getSellRate(),  currentItem.getCountry(), currentItem.getUnitAmount(), currentItem.getBuyRate(),
                            currentItem.getSymbol(),    currentItem.getName(),    currentItem.getRate(),       currentItem.getFlag()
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

    public final ArrayList getSelectedRows(String[] flags, String[] countries) {
        ArrayList rows = null;

        try {
            rows = new ArrayList();
            if (!items.isEmpty()) {
                // This loop ignores rowCount. It scans flags.length entries with the same
                // lowercase index match as getSelectedValues.
                for (int i = 0; i < flags.length; i++) {
                    currentItem = (CurrencyItem)items.get(i);

                    if (flags[i] != null && countries[i].toLowerCase().equals(flags[i])) {
                        String[] row = new String[] {
                            currentItem.getSellRate(),  currentItem.getCountry(), currentItem.getUnitAmount(), currentItem.getBuyRate(),
                            currentItem.getSymbol(),    currentItem.getName(),    currentItem.getRate(),       currentItem.getFlag()
                        };

                        rows.add(row);
                    }
                    currentItem = null;
                }
            }

        } catch (Exception e) {
            Log.d("d", "toDialogList() 에러");
        }

        return rows;
    }

    /**
     * Restores the default of five rows after a getter has widened rowCount under useAllItems.
     */
    public final void resetRowCount() {
        rowCount = 5;
    }

}
