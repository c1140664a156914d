package com.lordara.android.dragndrop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the CellLayout screens, shows the current one, and is both the source of drags (a long
 * press on an icon) and a drop target (an icon dropped on a free cell moves there).
 */
public class Workspace extends ViewGroup {
	private int currentScreen = 0;
	private DragLayer dragLayer;
	private View.OnLongClickListener longClickListener;
	/** The cell whose view is being dragged, or null. */
	private c dragInfo;

	public Workspace(Context context) {
		super(context);
	}

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(DragLayer layer) {
		dragLayer = layer;
	}

	/** Sets the long-click listener of the screens and of the icons added later. */
	public void a(View.OnLongClickListener listener) {
		longClickListener = listener;
		// The overridden setOnLongClickListener passes the listener to every screen present now.
		// Icons added later get it in a(View, int, int).
		setOnLongClickListener(listener);
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener listener) {
		super.setOnLongClickListener(listener);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setOnLongClickListener(listener);
	}

	/** Adds an icon to cell (cellX, cellY) of the current screen. */
	public void a(View icon, int cellX, int cellY) {
		// The current screen must exist; otherwise getChildAt returns null and the addView call
		// throws.
		CellLayout screen = (CellLayout) getChildAt(currentScreen);
		icon.setOnLongClickListener(longClickListener);
		screen.addView(icon, new CellLayout.LayoutParams(cellX, cellY));
	}

	/** Index of the current screen. */
	public int a() {
		return currentScreen;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	/** Whether a long press may start something now: not while a drag is on. */
	public boolean g() {
		return dragInfo == null;
	}

	/** A long press on an empty cell: felt, nothing more. */
	public void h() {
		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
	}

	/** Starts dragging the view of the given cell. */
	public void a(c cellInfo) {
		if (cellInfo.a == null)
			return;
		dragInfo = cellInfo;
		// The view is hidden, not removed, while the drag layer draws it. onDropCompleted shows it
		// again.
		cellInfo.a.setVisibility(View.INVISIBLE);
		dragLayer.startDrag(cellInfo.a, this);
	}

	/** Drop at (x, y) of the drag layer: moves the dragged view to a free cell; false if none there. */
	boolean onDrop(int x, int y) {
		CellLayout screen = (CellLayout) getChildAt(currentScreen);
		Rect r = new Rect();
		screen.getDrawingRect(r);
		dragLayer.offsetDescendantRectToMyCoords(screen, r);
		// Turns drag-layer coordinates into the screen's own by subtracting the screen's offset
		// within the layer.
		c target = screen.cellAt(x - r.left, y - r.top);
		// A cell holding the dragged view itself counts as free, so a drop on its own cell
		// succeeds.
		if (!target.g || (target.a != null && target.a != dragInfo.a))
			return false;
		View view = dragInfo.a;
		// From another screen the view is moved across; on the same screen only its cell changes.
		if (view.getParent() != screen) {
			((ViewGroup) view.getParent()).removeView(view);
			screen.addView(view, new CellLayout.LayoutParams(target.cellX, target.cellY));
		} else {
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
			lp.cellX = target.cellX;
			lp.cellY = target.cellY;
			screen.requestLayout();
		}
		return true;
	}

	/** End of a drag: a view taken by another target (the trash) leaves its screen. */
	void onDropCompleted(View target, boolean success) {
		View view = dragInfo.a;
		// A drop on this workspace was already handled by onDrop. Only a success elsewhere removes
		// the view. It is shown again in every case, so a failed drop leaves it where it was.
		if (success && target != this)
			((ViewGroup) view.getParent()).removeView(view);
		view.setVisibility(View.VISIBLE);
		dragInfo = null;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Screens sit one width apart with the current one at 0. With width 480 and current
			// screen 1, screen 0 is at -480 and screen 2 at 480.
			int left = (i - currentScreen) * width;
			getChildAt(i).layout(left, 0, left + width, b - t);
		}
	}
}
