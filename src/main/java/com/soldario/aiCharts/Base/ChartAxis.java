/*
 * Draws one axis of a chart area and its grid, in cartesian or polar form. Values go through the
 * owned ChartAxisScale, which turns them into coefficients that toPixel and the polar methods map
 * to pixels, and whose interval iterator drives labels, grid lines and strips. A measure call sets
 * the thickness in dimention, the layout call stores the bounds, then the draw calls read those
 * bounds; changing visibility, labels mode or value type asks the owning area to redraw.
 */
package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An axis of an area: its scale, its line, tick labels and grid lines.
 */
public class ChartAxis extends ChartElement {
	/**
	 * Value types for setValueType: plain numbers, or dates given in milliseconds and shown as
	 * yyyy-MM-dd.
	 */
	public static final int c_doubleValues = 0;
	public static final int c_dateValues = 1;

	/**
	 * Tick length and the space between tick and label, in pixels; both are added to the measured
	 * thickness so labels fit.
	 */
	private static final int TICK = 4;
	private static final int GAP = 2;

	/** Side of the series rectangle the axis is drawn on. */
	public enum Position {
		/**
		 * Left and VerticalCenter draw the line on the bounds' right edge, Right on the left edge,
		 * Top on the bottom edge, Bottom and HorizontalCenter on the top edge.
		 */
		Left, Top, Right, Bottom, HorizontalCenter, VerticalCenter
	}

	/**
	 * Which labels the axis shows: {@code Auto} shows the points' axis labels when the series of
	 * the area carry some on this axis, else the values of the scale's intervals;
	 * {@code RangeLabels} always shows the interval values; {@code PointLabels} always the points'.
	 */
	public enum LabelsMode {
		Auto, RangeLabels, PointLabels
	}

	/** Thickness the axis takes next to the series rectangle, set by the measure step. */
	protected float dimention;

	private final Position m_position;
	private final ChartAxisScale m_scale;
	private ChartArea m_area;
	/**
	 * Filled by layoutCartesian or layoutPolar and read by drawCartesian and drawPolar; the grid
	 * methods use the rectangle passed to them instead.
	 */
	private final Rect m_bounds = new Rect();
	private boolean m_visible = true;
	private boolean m_gridVisible = true;
	private int m_valueType = c_doubleValues;
	private LabelsMode m_labelsMode = LabelsMode.Auto;
	private final TextPaint m_labelPaint = new TextPaint();
	private final Paint m_linePaint = new Paint();
	private final Paint m_gridPaint = new Paint();

	public ChartAxis(Position position) {
		m_position = position;
		m_scale = new ChartAxisScale(this);
		m_labelPaint.setAntiAlias(true);
		m_labelPaint.setColor(Color.WHITE);
		m_labelPaint.setTextSize(12);
		m_linePaint.setColor(Color.GRAY);
		m_linePaint.setStrokeWidth(1);
		m_gridPaint.setColor(Color.DKGRAY);
		m_gridPaint.setStrokeWidth(1);
	}

	public Position getPosition() {
		return m_position;
	}

	public ChartAxisScale getScale() {
		return m_scale;
	}

	public ChartArea getArea() {
		return m_area;
	}

	public void setArea(ChartArea area) {
		m_area = area;
	}

	public Rect getBounds() {
		return m_bounds;
	}

	public boolean isVisible() {
		return m_visible;
	}

	public void setVisible(boolean visible) {
		m_visible = visible;
		// Asks the area for a redraw; before setArea has been called this does nothing.
		onScaleChanged();
	}

	public boolean getGridVisible() {
		return m_gridVisible;
	}

	public TextPaint getLabelPaint() {
		return m_labelPaint;
	}

	public void setGridLineColor(int color) {
		m_gridPaint.setColor(color);
	}

	public void setLineType(float width, int color) {
		m_linePaint.setStrokeWidth(width);
		m_linePaint.setColor(color);
	}

	public void setLabelsMode(LabelsMode mode) {
		m_labelsMode = mode;
		onScaleChanged();
	}

	/** Values of the axis are dates in milliseconds ({@link #c_dateValues}) or plain numbers. */
	public void setValueType(int valueType) {
		m_valueType = valueType;
		// The scale is recalculated before the redraw request so the area draws with the updated
		// scale.
		m_scale.recalculate();
		onScaleChanged();
	}

	protected int getValueTypeInternal() {
		return m_valueType;
	}

	@Override
	protected ChartEngine getChart() {
		// Null until setArea attaches the axis to an area.
		return m_area == null ? null : m_area.getChart();
	}

	protected void onScaleChanged() {
		if (m_area != null) {
			m_area.invalidate(false);
		}
	}

	private boolean isHorizontal() {
		// HorizontalCenter counts as horizontal; VerticalCenter falls on the vertical side with
		// Left and Right.
		return m_position == Position.Top || m_position == Position.Bottom || m_position == Position.HorizontalCenter;
	}

	/** Thickness needed for the tick labels; also kept in {@link #dimention}. */
	protected int measureCartesian(int width, int height) {
		// Horizontal axes need one text line of height; vertical axes need the widest label over
		// all interval values, e.g. a widest label of 23.4 px gives ceil 24 + 4 + 2 = 30.
		float size;
		if (isHorizontal()) {
			size = m_labelPaint.getFontSpacing();
		} else {
			size = 0;
			ChartAxisScale.IntervalIterator it = m_scale.createIterator();
			// The do-while measures the iterator's current value before next(), so the first
			// interval value is counted even when next() returns false at once.
			do {
				size = Math.max(size, m_labelPaint.measureText(formatValue(it.current())));
			} while (it.next());
		}
		dimention = (float) Math.ceil(size) + TICK + GAP;
		return (int) dimention;
	}

	/** Radius left for a polar plot inside width x height once the labels have room. */
	protected float measurePolar(int width, int height) {
		// Example: 300x200 with 14 px font spacing gives dimention 20 and radius 100 - 20 = 80; a
		// too small area gives 0, never a negative radius.
		dimention = m_labelPaint.getFontSpacing() + TICK + GAP;
		return Math.max(0, Math.min(width, height) / 2f - dimention);
	}

	protected void layoutCartesian(float left, float top, float right, float bottom) {
		m_bounds.set((int) left, (int) top, (int) right, (int) bottom);
	}

	protected void layoutPolar(float left, float top, float right, float bottom) {
		m_bounds.set((int) left, (int) top, (int) right, (int) bottom);
	}

	/** Pixel of a value along the axis within {@code r}. */
	private float toPixel(double value, Rect r) {
		// A coefficient of 0 lands on the left or bottom edge and 1 on the right or top edge;
		// vertical values are subtracted from bottom because screen y grows downward, e.g. c 0.25,
		// bottom 400, height 200 gives 350.
		double c = m_scale.valueToCoefficient(value);
		return isHorizontal() ? (float) (r.left + c * r.width()) : (float) (r.bottom - c * r.height());
	}

	protected void drawCartesian(Canvas canvas) {
		final Rect b = m_bounds;
		float lineX = 0, lineY = 0;
		// lineX or lineY records where the axis line lies so drawLabel can put ticks and text
		// beside it.
		switch (m_position) {
			case Left:
			case VerticalCenter:
				lineX = b.right;
				canvas.drawLine(lineX, b.top, lineX, b.bottom, m_linePaint);
				break;
			case Right:
				lineX = b.left;
				canvas.drawLine(lineX, b.top, lineX, b.bottom, m_linePaint);
				break;
			case Top:
				lineY = b.bottom;
				canvas.drawLine(b.left, lineY, b.right, lineY, m_linePaint);
				break;
			default:
				lineY = b.top;
				canvas.drawLine(b.left, lineY, b.right, lineY, m_linePaint);
				break;
		}

		// usePointLabels returns false when no area is set, so m_area is non-null in this branch;
		// only non-empty labels whose X lies within the scale are drawn.
		if (usePointLabels()) {
			for (ChartSeries series : m_area.m_visibleSeries) {
				for (ChartPoint point : series.getPointsCache()) {
					String label = point.getAxisLabel();
					if (label != null && label.length() > 0 && m_scale.contains(point.getX())) {
						drawLabel(canvas, label, toPixel(point.getX(), b), lineX, lineY);
					}
				}
			}
		} else {
			// Interval values outside the scale are skipped, so only labels within the visible
			// range appear.
			ChartAxisScale.IntervalIterator it = m_scale.createIterator();
			do {
				double v = it.current();
				if (m_scale.contains(v)) {
					drawLabel(canvas, formatValue(v), toPixel(v, b), lineX, lineY);
				}
			} while (it.next());
		}
	}

	private void drawLabel(Canvas canvas, String text, float at, float lineX, float lineY) {
		final Rect b = m_bounds;
		// Ascent is negative and descent positive, so subtracting half their sum centres text on
		// the tick, e.g. ascent -11 and descent 3 give half -4 and a baseline 4 px below the tick.
		final float half = (m_labelPaint.ascent() + m_labelPaint.descent()) / 2;
		switch (m_position) {
			case Left:
			case VerticalCenter:
				canvas.drawLine(lineX - TICK, at, lineX, at, m_linePaint);
				m_labelPaint.setTextAlign(Paint.Align.RIGHT);
				// Right-aligned text ends GAP pixels left of the tick's outer end.
				canvas.drawText(text, lineX - TICK - GAP, at - half, m_labelPaint);
				break;
			case Right:
				canvas.drawLine(lineX, at, lineX + TICK, at, m_linePaint);
				m_labelPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(text, lineX + TICK + GAP, at - half, m_labelPaint);
				break;
			case Top:
				canvas.drawLine(at, lineY - TICK, at, lineY, m_linePaint);
				m_labelPaint.setTextAlign(Paint.Align.CENTER);
				// Subtracting ascent from b.top puts the top of the text on the bounds' top edge.
				canvas.drawText(text, at, b.top - m_labelPaint.ascent(), m_labelPaint);
				break;
			default:
				canvas.drawLine(at, lineY, at, lineY + TICK, m_linePaint);
				m_labelPaint.setTextAlign(Paint.Align.CENTER);
				// Bottom and HorizontalCenter place the text's top GAP pixels below the tick's
				// end.
				canvas.drawText(text, at, lineY + TICK + GAP - m_labelPaint.ascent(), m_labelPaint);
				break;
		}
	}

	/**
	 * RangeLabels or no area gives false and PointLabels gives true; in Auto, only the area's
	 * default X axis uses point labels, and only if some cached point of a visible series has a
	 * non-null label, even an empty one.
	 */
	private boolean usePointLabels() {
		if (m_labelsMode == LabelsMode.RangeLabels || m_area == null) {
			return false;
		}
		if (m_labelsMode == LabelsMode.PointLabels) {
			return true;
		}
		if (m_area.getDefaultXAxis() != this) {
			return false;
		}
		for (ChartSeries series : m_area.m_visibleSeries) {
			for (ChartPoint point : series.getPointsCache()) {
				if (point.getAxisLabel() != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * One line per interval value within the scale, across the whole rect: horizontal axes draw
	 * vertical lines, vertical axes horizontal ones.
	 */
	protected void drawCartesianGrid(Canvas canvas, Rect rect) {
		ChartAxisScale.IntervalIterator it = m_scale.createIterator();
		do {
			double v = it.current();
			if (m_scale.contains(v)) {
				float at = toPixel(v, rect);
				if (isHorizontal()) {
					canvas.drawLine(at, rect.top, at, rect.bottom, m_gridPaint);
				} else {
					canvas.drawLine(rect.left, at, rect.right, at, m_gridPaint);
				}
			}
		} while (it.next());
	}

	/** Bands of every second interval; drawn only when a strip colour is set. */
	protected void drawStriplines(Canvas canvas, Rect rect) {
		// No strips are drawn until setStripColor has created the paint.
		if (m_stripPaint == null) {
			return;
		}
		ChartAxisScale.IntervalIterator it = m_scale.createIterator();
		// The flag flips after every interval, so bands cover the second, fourth and later
		// intervals: with values v0..v4 bands fill v1..v2 and v3..v4; min and max order the ends
		// because vertical pixels fall as values rise.
		boolean odd = false;
		double prev = it.current();
		while (it.next()) {
			double v = it.current();
			if (odd) {
				float a = toPixel(prev, rect), z = toPixel(v, rect);
				if (isHorizontal()) {
					canvas.drawRect(Math.min(a, z), rect.top, Math.max(a, z), rect.bottom, m_stripPaint);
				} else {
					canvas.drawRect(rect.left, Math.min(a, z), rect.right, Math.max(a, z), m_stripPaint);
				}
			}
			odd = !odd;
			prev = v;
		}
	}

	/**
	 * Null until setStripColor; each call replaces it with a new Paint.
	 */
	private Paint m_stripPaint;

	public void setStripColor(int color) {
		m_stripPaint = new Paint();
		m_stripPaint.setColor(color);
	}

	/** The angular axis of a polar area: its circle and the labels around it. */
	protected void drawPolar(Canvas canvas) {
		// The circle's radius is half the smaller side of the bounds, and labels sit outside it at
		// radius + TICK + GAP + half the font spacing.
		final float cx = m_bounds.exactCenterX(), cy = m_bounds.exactCenterY();
		final float radius = Math.min(m_bounds.width(), m_bounds.height()) / 2f;
		Paint stroke = new Paint(m_linePaint);
		stroke.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(cx, cy, radius, stroke);
		m_labelPaint.setTextAlign(Paint.Align.CENTER);
		ChartAxisScale.IntervalIterator it = m_scale.createIterator();
		do {
			double v = it.current();
			// The maximum is skipped: if it maps to coefficient 1 it would fall at the same angle
			// as coefficient 0 and overlap that label.
			if (m_scale.contains(v) && v < m_scale.getVisibleMaximum()) {
				// Coefficient 0 points straight up (-π/2) and angles grow clockwise because screen
				// y grows downward, e.g. 0.25 gives angle 0, right of the centre.
				double angle = 2 * Math.PI * m_scale.valueToCoefficient(v) - Math.PI / 2;
				float r = radius + TICK + GAP + m_labelPaint.getFontSpacing() / 2;
				canvas.drawText(formatValue(v), (float) (cx + r * Math.cos(angle)), (float) (cy + r * Math.sin(angle))
						- (m_labelPaint.ascent() + m_labelPaint.descent()) / 2, m_labelPaint);
			}
		} while (it.next());
	}

	/** Polar grid: spokes for the angular axis, circles for a radial one. */
	protected void drawPolarGrid(Canvas canvas, Rect rect, boolean angular) {
		final float cx = rect.exactCenterX(), cy = rect.exactCenterY();
		final float radius = Math.min(rect.width(), rect.height()) / 2f;
		// The paint is copied so setting STROKE doesn't change the grid paint the cartesian grid
		// uses.
		Paint stroke = new Paint(m_gridPaint);
		stroke.setStyle(Paint.Style.STROKE);
		ChartAxisScale.IntervalIterator it = m_scale.createIterator();
		do {
			double v = it.current();
			if (m_scale.contains(v)) {
				double c = m_scale.valueToCoefficient(v);
				if (angular) {
					double angle = 2 * Math.PI * c - Math.PI / 2;
					canvas.drawLine(cx, cy, (float) (cx + radius * Math.cos(angle)), (float) (cy + radius * Math.sin(angle)),
							stroke);
				} else {
					// Radial rings scale with the coefficient, so a value at coefficient 0.5 gives
					// a circle at half the radius.
					canvas.drawCircle(cx, cy, (float) (radius * c), stroke);
				}
			}
		} while (it.next());
	}

	private String formatValue(double value) {
		if (m_valueType == c_dateValues) {
			// The value is cast to milliseconds and formatted in the default time zone; numbers
			// get grouping and up to two decimals, e.g. 1234.567 becomes 1,234.57 with the default
			// locale's symbols.
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date((long) value));
		}
		return new DecimalFormat("#,##0.##").format(value);
	}

	@Override
	protected void inflateAttributes(Resources res, String name, int index, AttributeSet attrs) {
		// Only "visible" and "grid" are read, each defaulting to true when not a boolean; fields
		// are set directly with no redraw request, and other names are ignored.
		if ("visible".equalsIgnoreCase(name)) {
			m_visible = attrs.getAttributeBooleanValue(index, true);
		} else if ("grid".equalsIgnoreCase(name)) {
			m_gridVisible = attrs.getAttributeBooleanValue(index, true);
		}
	}
}
