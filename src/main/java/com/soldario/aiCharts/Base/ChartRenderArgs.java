package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * What a chart type needs to draw one series: the canvas, the series, its bounds and transform.
 */
public final class ChartRenderArgs {
	public final Canvas Canvas;
	public final ChartSeries Series;
	public final Rect Bounds;
	/**
	 * Built when the args are made, so later area or axis changes need new args.
	 */
	public final ChartTransform Transform;

	private ChartRenderArgs(Canvas canvas, ChartSeries series, Rect bounds) {
		Canvas = canvas;
		Series = series;
		Bounds = bounds;
		// Reads the series' current area, axes and type; the series must be in a chart with an
		// area.
		Transform = ChartTransform.create(series);
	}

	public static ChartRenderArgs create(Canvas canvas, ChartSeries series, Rect bounds) {
		return new ChartRenderArgs(canvas, series, bounds);
	}

	public void draw() {
		Series.getType().draw(this);
	}

	public void drawMarkers() {
		Series.getType().drawMarkers(this);
	}
}
