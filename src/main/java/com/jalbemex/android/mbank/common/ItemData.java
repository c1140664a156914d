/*
 * One menu entry; TreeFlattener copies title, code and summary from it, with active as selected
 * and order as kind.
 */
package com.jalbemex.android.mbank.common;

public final class ItemData {

	public String title = "";

	public String code = "";

	public int count = -1;

	@SuppressWarnings("unused")
	private int depth = -1;

	public String summary = "";

	@SuppressWarnings("unused")
	private String prefix = "";

	public int level = -1;

	public int index = -1;

	public boolean selected = false;

	public int order = -1;

	public boolean active = false;

}
