/*
 * Stand-in for the Google Maps v1 add-on library (see MapActivity): something the map view draws over the
 * map, in the order of MapView.getOverlays().
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
