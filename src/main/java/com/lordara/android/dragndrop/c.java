package com.lordara.android.dragndrop;

import android.view.View;

/**
 * Cell info: the cell of a CellLayout that a touch went down on. CellLayout keeps the latest one as
 * its tag.
 */
public final class c {
	/** The view in that cell, or null for an empty cell. */
	public View a;
	/** Whether the cell lies inside the grid. */
	public boolean g;

	/**
	 * Grid coordinates; -1 for a point left of or above the grid.
	 */
	int cellX;
	int cellY;
}
