/*
 * A named, coded entry with counts, text and enabled/visible flags, where -1 or empty marks an
 * unset value.
 */
package com.jalbemex.android.mbank.common;

public final class ItemDetail {

	public String name = "";

	public String code = "";

	public int count = -1;

	public int size = -1;

	public String text = "";

	public boolean enabled = false;

	public boolean visible = false;

}
