/*
 * Stand-in for the Google Maps v1 add-on library (see MapActivity): an overlay of items, each drawn with the
 * marker at its point. The subclass says how many items there are and makes them; populate() reads them.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that its bottom centre is at (0, 0), the point it marks. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items from the subclass. */
	protected final void populate() {
		items.clear();
		for (int i = 0, n = size(); i < n; i++) {
			items.add(createItem(i));
		}
	}

	/** The i-th item read by the last populate(). */
	public final Item getItem(int i) {
		return items.get(i);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// In the shadow pass this stub draws nothing; the Maps library draws the markers' shadows
		// there.
		if (shadow) {
			return;
		}
		Point p = new Point();
		Rect bounds = defaultMarker.copyBounds();
		for (Item item : items) {
			mapView.toPixels(item.getPoint(), p);
			defaultMarker.setBounds(bounds.left + p.x, bounds.top + p.y, bounds.right + p.x, bounds.bottom + p.y);
			defaultMarker.draw(canvas);
		}
		defaultMarker.setBounds(bounds);
	}
}
