/*
 * Holds a list of map markers that all share one default marker image, for use on a MapView.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public final class MapItemOverlay extends ItemizedOverlay {

		private ArrayList items = new ArrayList();
		
	    public MapItemOverlay(Drawable defaultMarker) {
	        // boundCenterBottom places the image's bottom centre on each item's map point.
	        super(boundCenterBottom(defaultMarker));
	    }
		
		public void addItem(OverlayItem item)
		{
			items.add(item);
			// populate must run after each add, since ItemizedOverlay reads items only through
			// size and createItem.
			populate();
		}
		
		protected OverlayItem createItem(int i) {
			return (OverlayItem)items.get(i);
		}

		public int size() 
		{
			return items.size();
		}

	    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	        // Passes false for shadow, so the markers are drawn without shadows.
	        super.draw(canvas, mapView, false);
	    }
}
