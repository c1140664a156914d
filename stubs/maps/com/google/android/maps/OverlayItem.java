/*
 * Stand-in for the Google Maps v1 add-on library (see MapActivity): a marked point with a title and snippet.
 */
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;

	/**
	 * The snippet argument is dropped and there is no getSnippet(), unlike the real OverlayItem.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}
}
