package com.jalbemex.android.mbank.common;

/**
 * One row of the flattened menu, built by TreeFlattener from a SelectionState, ChildNode or ItemData
 * entry.
 */
public final class FlatItem {

	public String title = "";

	public String code = "";

	/**
	 * Set from the source item's order value.
	 */
	public int kind = -1;

	public String summary = "";

	public int level = -1;

	public int index = -1;

	public boolean selected = false;

}
