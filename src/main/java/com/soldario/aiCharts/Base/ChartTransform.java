/*
 * Built for one series from its area's series bounds and the scales of its default axes; create
 * needs the series to resolve an area and both axes. getPoint turns each value into an axis
 * coefficient, then into either a Cartesian pixel or a polar one.
 */
package com.soldario.aiCharts.Base;

import android.graphics.PointF;
import android.graphics.Rect;

import com.soldario.aiCharts.Enums.CoordinateSystem;

/**
 * Maps a series' values to pixels in its area.
 */
public final class ChartTransform {
	private final Rect m_bounds;
	private final ChartAxisScale m_x;
	private final ChartAxisScale m_y;
	private final boolean m_polar;

	private ChartTransform(Rect bounds, ChartAxisScale x, ChartAxisScale y, boolean polar) {
		m_bounds = bounds;
		m_x = x;
		m_y = y;
		m_polar = polar;
	}

	public static ChartTransform create(ChartSeries series) {
		ChartArea area = series.getAreaInst();
		return new ChartTransform(area.getSeriesBounds(), series.getActualXAxis().getScale(), series.getActualYAxis()
				.getScale(), series.getType().getRequiredCoordinateSystem() == CoordinateSystem.Polar);
	}

	/** Set {@code out} to the pixel of the value pair (x, y). */
	public void getPoint(double x, double y, PointF out) {
		double cx = m_x.valueToCoefficient(x);
		double cy = m_y.valueToCoefficient(y);
		// In polar mode cx is the turn and cy is the fraction of half the smaller side. cx 0
		// points up (angle -π/2) and grows clockwise because screen y points down, so cx 0.25
		// gives angle 0, which is right.
		if (m_polar) {
			double radius = 0.5 * Math.min(m_bounds.width(), m_bounds.height()) * cy;
			double angle = 2 * Math.PI * cx - Math.PI / 2;
			out.set((float) (m_bounds.exactCenterX() + radius * Math.cos(angle)),
					(float) (m_bounds.exactCenterY() + radius * Math.sin(angle)));
		} else {
			// Screen y is flipped: cy 0 lands on the bottom edge and 1 on the top edge.
			out.set((float) (m_bounds.left + cx * m_bounds.width()), (float) (m_bounds.bottom - cy * m_bounds.height()));
		}
	}
}
