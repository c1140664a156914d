/*
 * Holds a string array, an index that starts at -1, and two public lists that stay null until
 * assigned.
 */
package com.jalbemex.android.mbank.common;

import java.util.ArrayList;

final public class ListCursor
{
    private String[] segments = null;
    private int index = -1;
    public ArrayList<SelectionState> entries = null;
    public ArrayList<ItemDetail> values  = null;
}
