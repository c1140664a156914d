package com.lordara.android.dragndrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * One screen of the Workspace: a 3 x 3 grid of cells, each holding at most one view. A touch going
 * down records the touched cell as this view's tag (a {@link c}).
 */
public class CellLayout extends ViewGroup {
	/**
	 * The grid size is fixed. a(), childAt, cellAt and the layout all assume 3 x 3, and a child's
	 * cellX and cellY must lie in 0..2.
	 */
	static final int COLUMNS = 3;
	static final int ROWS = 3;

	public CellLayout(Context context) {
		super(context);
	}

	public CellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Where a child sits in the grid. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int cellX;
		public int cellY;

		public LayoutParams(int cellX, int cellY) {
			super(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			this.cellX = cellX;
			this.cellY = cellY;
		}
	}

	/** Occupancy of the cells, index = x + y * 3. */
	public boolean[] a() {
		boolean[] occupied = new boolean[COLUMNS * ROWS];
		for (int i = 0; i < getChildCount(); i++) {
			LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
			// For example, cell (2, 1) is index 2 + 1 * 3 = 5. Coordinates outside 0..2 mark the
			// wrong cell or throw.
			occupied[lp.cellX + lp.cellY * COLUMNS] = true;
		}
		return occupied;
	}

	/** The child in cell (x, y), or null. */
	View childAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
			if (lp.cellX == x && lp.cellY == y)
				return getChildAt(i);
		}
		return null;
	}

	/** The cell under (x, y) of this view's coordinates, as info with g false when outside. */
	c cellAt(int x, int y) {
		c info = new c();
		// Before the first layout the size is 0; the floor of 1 keeps the division defined.
		int cellWidth = Math.max(1, getWidth() / COLUMNS);
		int cellHeight = Math.max(1, getHeight() / ROWS);
		// Integer division truncates toward zero, so x = -50 with cells 100 wide would give 0, a
		// cell inside the grid. Hence the explicit -1.
		info.cellX = x < 0 ? -1 : x / cellWidth;
		info.cellY = y < 0 ? -1 : y / cellHeight;
		info.g = info.cellX >= 0 && info.cellX < COLUMNS && info.cellY >= 0 && info.cellY < ROWS;
		info.a = info.g ? childAt(info.cellX, info.cellY) : null;
		return info;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only the down event is recorded. Returning false leaves the touch with the children, and
		// a later long-press handler reads the cell from the tag.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			setTag(cellAt((int) ev.getX(), (int) ev.getY()));
		return false;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// A child added without params lands in cell (0, 0).
		return new LayoutParams(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Integer division: a width of 320 gives cells 106 wide and leaves 2 pixels unused.
		int cellWidth = width / COLUMNS;
		int cellHeight = height / ROWS;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = (r - l) / COLUMNS;
		int cellHeight = (b - t) / ROWS;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int left = lp.cellX * cellWidth;
			int top = lp.cellY * cellHeight;
			child.layout(left, top, left + cellWidth, top + cellHeight);
		}
	}
}
