package com.lordara.android.dragndrop;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The trash: shown in place of its handle while an icon is dragged; an icon dropped on it leaves
 * the workspace.
 */
public class DeleteZone extends ImageView {
	private Activity launcher;
	private DragLayer dragLayer;
	private LinearLayout handle;

	public DeleteZone(Context context) {
		super(context);
	}

	public DeleteZone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(Activity owner) {
		launcher = owner;
	}

	public void a(DragLayer layer) {
		dragLayer = layer;
	}

	public void a(LinearLayout handleView) {
		handle = handleView;
	}

	void onDragStart() {
		// DragLayer counts a hit on this view only while it is VISIBLE, so showing it here is what
		// arms the trash.
		setVisibility(View.VISIBLE);
		if (handle != null)
			handle.setVisibility(View.INVISIBLE);
	}

	void onDragEnd() {
		// Clears the highlight DragLayer set during moves, so the next drag starts unselected.
		setSelected(false);
		setVisibility(View.INVISIBLE);
		if (handle != null)
			handle.setVisibility(View.VISIBLE);
	}
}
