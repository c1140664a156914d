/*
 * Stand-in for the Google Maps v1 add-on library (see MapActivity). It draws no map tiles (those come from
 * Google's servers with an API key): a plain background with a grid of the Web-Mercator tiles at the current
 * zoom, then its overlays, placed by the same projection around the map's centre.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int TILE = 256;

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private boolean satellite;
	private boolean zoomControls;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Paint grid = new Paint();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		grid.setColor(Color.rgb(0xC8, 0xC8, 0xC8));
	}

	/**
	 * Only records the flag, so no zoom controls appear; the real MapView shows its built-in zoom
	 * controls when this is on.
	 */
	public void setBuiltInZoomControls(boolean on) {
		zoomControls = on;
	}

	/**
	 * Only darkens the plain background, where the real MapView switches to satellite imagery.
	 */
	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Pixel of a point in this view: Web-Mercator world pixels at the zoom, relative to the centre. */
	void toPixels(GeoPoint point, Point out) {
		double[] p = world(point), c = world(center);
		out.set((int) Math.round(p[0] - c[0] + getWidth() / 2.0), (int) Math.round(p[1] - c[1] + getHeight() / 2.0));
	}

	private double[] world(GeoPoint g) {
		double size = TILE * Math.pow(2, zoom);
		double lat = Math.toRadians(g.getLatitudeE6() / 1e6);
		double x = (g.getLongitudeE6() / 1e6 + 180) / 360 * size;
		double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
		return new double[] { x, y };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(0x40, 0x50, 0x40) : Color.rgb(0xEE, 0xEA, 0xE0));
		double[] c = world(center);
		double x0 = getWidth() / 2.0 - c[0] % TILE, y0 = getHeight() / 2.0 - c[1] % TILE;
		for (double x = x0 % TILE; x < getWidth(); x += TILE) {
			canvas.drawLine((float) x, 0, (float) x, getHeight(), grid);
		}
		for (double y = y0 % TILE; y < getHeight(); y += TILE) {
			canvas.drawLine(0, (float) y, getWidth(), (float) y, grid);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		for (Overlay o : overlays) {
			o.draw(canvas, this, true);
			o.draw(canvas, this, false);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}
}
