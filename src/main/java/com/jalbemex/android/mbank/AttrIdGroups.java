/*
 * Three fixed int arrays of id values: eight scroll ids, one single id and one item id, numbered
 * consecutively with single and item first.
 */
package com.jalbemex.android.mbank;

public final class AttrIdGroups {
	public static final int[] scrollAttrIds = new int[] {
		2130771970, 2130771971, 2130771972, 2130771973,
		2130771974, 2130771975, 2130771976, 2130771977
	};
	public static final int[] singleAttrIds = new int[] {
		2130771968
	};
	public static final int[] itemAttrIds = new int[] {
		2130771969
	};
}
