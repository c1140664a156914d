package com.soldario.aiCharts.Types;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Enums.CoordinateSystem;

/**
 * How a series is drawn.
 */
public abstract class ChartType {
	public abstract CoordinateSystem getRequiredCoordinateSystem();

	/** Whether a series of this type can share an area with a series of {@code type}. */
	public boolean isCompatible(ChartType type) {
		// Null is never compatible; otherwise the systems must match, so Cartesian and None types
		// don't mix.
		return type != null && type.getRequiredCoordinateSystem() == getRequiredCoordinateSystem();
	}

	/** Draw the legend icon of a series or a point into the rectangle. */
	public abstract void drawIcon(Canvas canvas, Rect bounds, Object seriesOrPoint);

	public abstract void draw(ChartRenderArgs args);

	/**
	 * Does nothing by default, so a type without markers needn't override it.
	 */
	public void drawMarkers(ChartRenderArgs args) {
	}
}
