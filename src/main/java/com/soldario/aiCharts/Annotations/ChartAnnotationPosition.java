package com.soldario.aiCharts.Annotations;

import android.graphics.PointF;
import android.graphics.Rect;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTransform;

/**
 * This object describes where annotation should be placed on the
 * canvas.
 */
public abstract class ChartAnnotationPosition {
	/**
	 * Owner kinds used by AbsoluteAnnotationPosition; the pin is offset from the owner's bounds,
	 * except for the chart kind, where it is used as given.
	 */
	private static final int ABSOLUTE_BY_CHART = 0;
	private static final int ABSOLUTE_BY_AREA = 1;
	private static final int ABSOLUTE_BY_LEGEND = 2;

	/** Creates a position with absolute chart coordinates. */
	public static ChartAnnotationPosition absolute(PointF point) {
		return new AbsoluteAnnotationPosition(point);
	}

	/**
	 * The point is an offset from the named area's top-left corner; getPin yields null while no
	 * area has that name.
	 */
	public static ChartAnnotationPosition absoluteByArea(PointF point, String areaName) {
		return new AbsoluteAnnotationPosition(point, areaName, ABSOLUTE_BY_AREA);
	}

	/**
	 * The point is an offset from the named legend's top-left corner; getPin yields null while no
	 * legend has that name.
	 */
	public static ChartAnnotationPosition absoluteByLegend(PointF point, String legendName) {
		return new AbsoluteAnnotationPosition(point, legendName, ABSOLUTE_BY_LEGEND);
	}

	/** Creates a position bound to the point of the series. */
	public static ChartAnnotationPosition relativeToSeries(String seriesName, int pointIndex) {
		return new SeriesAnnotationPosition(seriesName, pointIndex);
	}

	/** Calculates the pin point of the annotation, or null if it can't be obtained. */
	protected abstract PointF getPin(ChartEngine chart);

	/**
	 * This implementation of the annotation position binds to series point.
	 */
	static class SeriesAnnotationPosition extends ChartAnnotationPosition {
		private String m_seriesName;
		private int m_pointIndex;

		/** Initializes a new instance of {@link SeriesAnnotationPosition} class. */
		public SeriesAnnotationPosition(String seriesName, int pointIndex) {
			this.m_seriesName = seriesName;
			this.m_pointIndex = pointIndex;
		}

		@Override
		protected PointF getPin(ChartEngine chart) {
			ChartSeries series = chart.getSeries().get(m_seriesName);

			PointF outPoint = null;
			// Negative or past-the-end indexes and unknown series names give a null pin, so the
			// annotation is skipped instead of throwing.
			if(m_pointIndex >= 0 && series != null && series.getPoints().size() > m_pointIndex) {
				// construct new point
				outPoint = new PointF();

				ChartPoint point = series.getPoints().get(m_pointIndex);
				// The Y value to plot is taken from the series point declaration, so series with
				// several Y values pin to the declared one.
				int yIndex = series.getPointDeclaration().YValueIndex;

				// initialize transform and find source position
				ChartTransform.create(series).getPoint(point.getX(), point.getY(yIndex), outPoint);
			}

			return outPoint;
		}
	}

	/**
	 * This implementation of the annotation position binds to absolute coordinates
	 * of the chart, an area or a legend.
	 */
	static class AbsoluteAnnotationPosition extends ChartAnnotationPosition {
		private PointF m_pinPoint;
		private String m_ownerName;
		private int m_ownerType;

		/** Initializes a new instance of {@link AbsoluteAnnotationPosition} class. */
		public AbsoluteAnnotationPosition(PointF pinPoint, String ownerName, int ownerType) {
			this.m_pinPoint = pinPoint;
			this.m_ownerName = ownerName;
			this.m_ownerType = ownerType;
		}

		/** Initializes a new instance of {@link AbsoluteAnnotationPosition} class. */
		public AbsoluteAnnotationPosition(PointF point) {
			this(point, null, ABSOLUTE_BY_CHART);
		}

		@Override
		protected PointF getPin(ChartEngine chart) {
			PointF retValue = null;

			// An owner type outside the three constants leaves the result null.
			switch(m_ownerType) {
				case ABSOLUTE_BY_CHART:
					// The stored point itself is returned, so a caller mutating the result moves
					// the pin.
					retValue = m_pinPoint;
					break;

				case ABSOLUTE_BY_AREA:
					ChartArea area = chart.getAreas().get(m_ownerName);
					if(null != area) {
						Rect bounds = area.getBounds();
						// Example: area bounds left 40, top 10 and pin (5, 5) give (45, 15).
						retValue = new PointF(bounds.left + m_pinPoint.x, bounds.top + m_pinPoint.y);
					}
					break;

				case ABSOLUTE_BY_LEGEND:
					ChartLegend legend = chart.getLegends().get((m_ownerName));
					if(null != legend) {
						Rect bounds = legend.getBounds();
						retValue = new PointF(bounds.left + m_pinPoint.x, bounds.top + m_pinPoint.y);
					}
					break;
			}

			return retValue;
		}
	}
}
