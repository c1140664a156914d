/*
 * Draws a dragged view over its children at the finger and, on release, hands it to the delete
 * zone or to the workspace. While dragView is set, this layer takes every touch. Each move marks
 * the zone as selected when the finger is over it, and an up or cancel ends the drag through
 * endDrag, which reports the outcome to the source.
 */
package com.lordara.android.dragndrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The layer over the workspace that carries a dragged icon under the finger and drops it on the
 * delete zone or back on the workspace.
 */
public class DragLayer extends FrameLayout {
	private Workspace workspace;
	private DeleteZone deleteZone;
	private View dragView;
	private Workspace dragSource;
	private float lastX;
	private float lastY;

	public DragLayer(Context context) {
		super(context);
	}

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(Workspace w) {
		workspace = w;
	}

	public void a(DeleteZone zone) {
		deleteZone = zone;
	}

	void startDrag(View view, Workspace source) {
		dragView = view;
		dragSource = source;
		if (deleteZone != null)
			deleteZone.onDragStart();
		invalidate();
	}

	private boolean overDeleteZone(int x, int y) {
		if (deleteZone == null || deleteZone.getVisibility() != View.VISIBLE)
			return false;
		Rect r = new Rect();
		deleteZone.getDrawingRect(r);
		offsetDescendantRectToMyCoords(deleteZone, r);
		return r.contains(x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		lastX = ev.getX();
		lastY = ev.getY();
		// Touches are taken from the children only while a drag is on; the position is recorded
		// either way.
		return dragView != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragView == null)
			return false;
		lastX = ev.getX();
		lastY = ev.getY();
		int x = (int) lastX;
		int y = (int) lastY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			deleteZone.setSelected(overDeleteZone(x, y));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			View target;
			boolean success;
			// A drop on the delete zone succeeds without asking the workspace; anywhere else, the
			// workspace decides.
			if (overDeleteZone(x, y)) {
				target = deleteZone;
				success = true;
			} else {
				target = workspace;
				success = workspace.onDrop(x, y);
			}
			endDrag(target, success);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(workspace, false);
			break;
		}
		return true;
	}

	private void endDrag(View target, boolean success) {
		// The source is kept in a local because the fields are cleared before the callback, so the
		// next draw no longer paints the dragged view.
		Workspace source = dragSource;
		dragView = null;
		dragSource = null;
		if (deleteZone != null)
			deleteZone.onDragEnd();
		source.onDropCompleted(target, success);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragView != null) {
			canvas.save();
			// Centers the view on the last touch point; for example, a 100-pixel-wide view at x
			// 300 is drawn from x 250.
			canvas.translate(lastX - dragView.getWidth() / 2f, lastY - dragView.getHeight() / 2f);
			dragView.draw(canvas);
			canvas.restore();
		}
	}
}
