/*
 * Pairs a second-level menu entry with its optional third-level entries.
 */
package com.jalbemex.android.mbank.common;

import java.util.ArrayList;

public final class ChildNode {

	public ItemData item = null;

	public ArrayList<ItemData> subItems = null;

}
