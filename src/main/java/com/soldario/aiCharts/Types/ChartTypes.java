/*
 * Holds the shared chart type instances. Line draws a series' points as one stroked path in the
 * series colour, placing them through the render args' transform, and its legend icon is a
 * horizontal line across the middle of the icon box.
 */
package com.soldario.aiCharts.Types;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Enums.CoordinateSystem;

/**
 * The chart types.
 */
public final class ChartTypes {
	/** Points joined by straight lines, in the order they were added. */
	public static final ChartType Line = new LineType();

	private ChartTypes() {
	}

	static final class LineType extends ChartType {
		@Override
		public CoordinateSystem getRequiredCoordinateSystem() {
			return CoordinateSystem.Cartesian;
		}

		@Override
		public void drawIcon(Canvas canvas, Rect bounds, Object seriesOrPoint) {
			// For a point, the series it belongs to is used; a null series, such as a detached
			// point's, gets white paint.
			ChartSeries series = seriesOrPoint instanceof ChartPoint ? ((ChartPoint) seriesOrPoint).getSeries()
					: (ChartSeries) seriesOrPoint;
			Paint paint = paint(series);
			canvas.drawLine(bounds.left, bounds.centerY(), bounds.right, bounds.centerY(), paint);
		}

		@Override
		public void draw(ChartRenderArgs args) {
			int index = args.Series.getPointDeclaration().YValueIndex;
			Path path = new Path();
			PointF p = new PointF();
			// The first point starts the path and each later one adds a segment. No points give an
			// empty path, and one point gives a path with no segment.
			boolean first = true;
			for (ChartPoint point : args.Series.getPointsCache()) {
				args.Transform.getPoint(point.getX(), point.getY(index), p);
				if (first) {
					path.moveTo(p.x, p.y);
					first = false;
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			args.Canvas.drawPath(path, paint(args.Series));
		}

		/**
		 * A new paint is made per call. The colour comes from getBackColor, so an unset colour
		 * follows the series' palette index.
		 */
		private static Paint paint(ChartSeries series) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(series == null ? 0xFFFFFFFF : series.getBackColor());
			return paint;
		}
	}
}
