/*
 * Holds one top-level flattened row and the lower-level rows that follow it in order.
 */
package com.jalbemex.android.mbank.common;

import java.util.ArrayList;

public final class FlatNode {

	public FlatItem item = null;

	public ArrayList<FlatItem> children = null;

}
