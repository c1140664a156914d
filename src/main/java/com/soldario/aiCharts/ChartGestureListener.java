package com.soldario.aiCharts;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartCollection;
import com.soldario.aiCharts.Base.MathUtils;
import com.soldario.aiCharts.Enums.CoordinateSystem;

/* package */class ChartGestureListener implements GestureDetector.OnGestureListener {

	/** Panning disabled */
	public static final int NONE_FLAG = 0;
	/** Vertical Panning enabled */
	public static final int VERTICAL_PANNING_FLAG = 1;
	/** Horizontal Panning enabled */
	public static final int HORIZONTAL_PANNING_FLAG = 2;
	/** Animated Panning Enabled */
	public static final int ANIMATED_PANNING_FLAG = 4;

	private final ChartView m_chart;
	private final AxisFlingRunnable m_flingRunnable;

	/**
	 * All panning, including animation, is on by default, so a new listener pans both axes before
	 * any flags are set.
	 */
	private int m_flags = ANIMATED_PANNING_FLAG | VERTICAL_PANNING_FLAG | HORIZONTAL_PANNING_FLAG;

	/**
	 * Timed scroller runnable
	 */
	class AxisFlingRunnable implements Runnable {

		/** Internal timed scroller */
		private final Scroller m_scroller;

		/** How much we must scroll */
		private int m_xMax = 0, m_yMax = 0;

		/** Current axis scales */
		private ChartAxisScale m_xScale = null, m_yScale = null;

		/**
		 * Construct scroller with context.
		 * 
		 * @param context
		 *            The context.
		 */
		public AxisFlingRunnable(final Context context) {
			// The scroller only computes positions over time; run() reads them and pushes them
			// into the axis scales.
			m_scroller = new Scroller(context);
		}

		/**
		 * Initiate scroller with parameters.
		 * 
		 * @param xAxis
		 *            The horizontal axis, or null.
		 * @param yAxis
		 *            The vertical axis, or null.
		 * @param velocityX
		 *            The horizontal velocity.
		 * @param velocityY
		 *            The vertical velocity.
		 */
		public void start(final ChartAxis xAxis, final ChartAxis yAxis, final float velocityX, final float velocityY) {
			// An axis passed as null keeps start 0, and with a max of 0 from finish() that
			// direction cannot move.
			int startX = 0, startY = 0;

			if (xAxis != null) {
				m_xScale = xAxis.getScale();
				m_xMax = getScrollMax(xAxis.getBounds().width(), m_xScale);
				startX = getScrollCoeficient(m_xScale, m_xMax);
			}

			if (yAxis != null) {
				m_yScale = yAxis.getScale();
				m_yMax = getScrollMax(yAxis.getBounds().height(), m_yScale);
				startY = getScrollCoeficient(m_yScale, m_yMax);
			}

			// Scroll space runs from 0 to the axis length scaled by real size over zoom size; for
			// example a 200 px axis showing a quarter of the range gives 800 px.
			m_scroller.fling(startX, startY, (int) velocityX, (int) velocityY, 0, m_xMax, 0, m_yMax);

			// Posting drives the animation: run() reposts itself until the scroller reports it is
			// finished.
			m_chart.post(this);
		}

		/**
		 * Return true if fling animation is finished
		 */
		public boolean isFinised() {
			return m_scroller.isFinished();
		}

		/**
		 * Stop the scroller.
		 */
		public void finish() {
			// Aborting first lets a run() that is already queued see a finished scroller and stop
			// reposting.
			if (!m_scroller.isFinished()) {
				m_scroller.abortAnimation();
			}
			m_xScale = null;
			m_yScale = null;
			m_xMax = 0;
			m_yMax = 0;
		}

		/**
		 * Get maximum scroll size in pixels
		 */
		private int getScrollMax(float axisSize, final ChartAxisScale scale) {
			int result = 0;

			// A null zoom size means the axis is not zoomed, so there is nothing to scroll and 0
			// is returned.
			if (scale != null && scale.getZoomSize() != null) {
				result = (int) (axisSize * scale.getRealSize() / scale.getZoomSize());
			}
			return result;
		}

		/**
		 * Get scroll coefficient
		 * 
		 * @param axisScale
		 *            The scale.
		 * @param max
		 *            The scroll maximum.
		 */
		private int getScrollCoeficient(final ChartAxisScale axisScale, int max) {
			int result = 0;

			if (axisScale != null && axisScale.getZoomSize() != null) {

				// The pixel position grows in step with how far the zoom window sits past the real
				// minimum.
				final double diff = axisScale.getZoomPosition() - axisScale.getRealMinimum();
				final double base = axisScale.getRealSize() - axisScale.getZoomSize();

				// With max 800, a real size of 100, zoom size 25 and a window at minimum plus 15,
				// the result is 800 * 15 / 75 = 160. If zoom size equals real size, base is 0 and
				// the double division gives infinity or NaN.
				result = (int) (max * diff / base);
			}

			return result;
		}

		/**
		 * Apply scroll coefficient to axis scale
		 * 
		 * @param scale
		 *            The scale.
		 * @param scroll
		 *            The scroll coefficient.
		 * @param max
		 *            The max.
		 */
		private void setScrollCoeficient(final ChartAxisScale scale, int scroll, int max) {
			if (scale != null && scale.getZoomSize() != null) {
				// This is the inverse of getScrollCoeficient, mapping pixels 0 to max back onto
				// the minimum up to maximum minus zoom size.
				final double base = scale.getRealMaximum() - scale.getRealMinimum() - scale.getZoomSize();
				final double offset = scale.getRealMinimum();

				// A max of 0 here divides by zero; run() only reaches this for scales set up by
				// start(), where max came from the same axis.
				double position = offset + (scroll * base) / max;

				scale.setZoomPosition(position);
			}
		}

		public void run() {
			// computeScrollOffset returns false once the fling ends, which stops the repost loop.
			if (m_scroller.computeScrollOffset()) {
				if (m_xScale != null) {
					setScrollCoeficient(m_xScale, m_scroller.getCurrX(), m_xMax);
				}
				if (m_yScale != null) {
					setScrollCoeficient(m_yScale, m_scroller.getCurrY(), m_yMax);
				}

				m_chart.post(this);
			}
		}
	}

	public ChartGestureListener(final ChartView chart) {
		m_chart = chart;
		m_flingRunnable = new AxisFlingRunnable(chart.getContext());
	}

	/**
	 * Enable some features of the chart panning.
	 */
	public void setFlags(final int flags) {
		// Flags replace the current set, so NONE_FLAG disables panning entirely.
		m_flags = flags;
	}

	/**
	 * Get chart panning flags.
	 */
	public int getFlags() {
		return m_flags;
	}

	@Override
	public boolean onDown(final MotionEvent e) {
		// Returning true from onDown is what makes GestureDetector go on to deliver scroll and
		// fling events.
		return m_flags != NONE_FLAG;
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		boolean consumed = false;

		final boolean animatedPanning = (m_flags & ANIMATED_PANNING_FLAG) != 0;
		final boolean horizontalPanning = (m_flags & HORIZONTAL_PANNING_FLAG) != 0;
		final boolean verticalPanning = (m_flags & VERTICAL_PANNING_FLAG) != 0;

		// if we enable animation and any of axis panning enabled
		if (animatedPanning && (horizontalPanning || verticalPanning)) {
			// The area is found from the gesture's first event, so a fling that leaves the area
			// still pans it.
			final ChartArea area = getTochedArea(m_chart, e1);

			// get area under touch
			if (area != null) {
				ChartAxis yAxis = null, xAxis = null;

				// pick axes to move
				if (horizontalPanning) {
					xAxis = area.getDefaultXAxis();
				}

				if (verticalPanning) {
					yAxis = area.getDefaultYAxis();
				}

				// finish running animation
				m_flingRunnable.finish();

				// start animation
				m_flingRunnable.start(xAxis, yAxis, -velocityX, velocityY);

				consumed = true;
			}
		}

		return consumed;
	}

	@Override
	public void onLongPress(final MotionEvent e) {
	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {

		boolean consumed = false;
		final boolean horizontalPanning = (m_flags & HORIZONTAL_PANNING_FLAG) != 0;
		final boolean verticalPanning = (m_flags & VERTICAL_PANNING_FLAG) != 0;

		// finish animation if it running.
		m_flingRunnable.finish();

		// if we enable at least one axis panning
		if (horizontalPanning || verticalPanning) {
			// get area under touch
			final ChartArea area = getTochedArea(m_chart, e1);

			// working axis selected if touch is inside any chart area
			if (area != null) {

				final Rect boundaries = area.getSeriesBounds();

				if (horizontalPanning) {
					// move horizontal axis
					final float offset = -distanceX / boundaries.width();
					moveAxis(area.getDefaultXAxis(), offset);
				}

				if (verticalPanning) {
					// Y is not negated because screen y grows downward while axis values grow
					// upward.
					final float offset = distanceY / boundaries.height();
					moveAxis(area.getDefaultYAxis(), offset);
				}

				consumed = true;
			}
		}

		return consumed;
	}

	@Override
	public void onShowPress(final MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		return false;
	}

	/**
	 * Return chart area under touch event. Return null if no area found.
	 * 
	 * @param chart
	 *            The chart view to analyse.
	 * @param event
	 *            The touch event to check.
	 */
	private static ChartArea getTochedArea(final ChartView chart, final MotionEvent event) {
		ChartArea result = null;

		ChartCollection<ChartArea> areas = chart.getAreas();
		for (ChartArea item : areas) {
			// ignore ploar areas
			if (item.getCoordinateSystem() == CoordinateSystem.Cartesian && item.getBounds().contains((int) event.getX(), (int) event.getY())) {
				result = item;
				break;
			}
		}

		return result;
	}

	/**
	 * Move axis by offset, given as a fraction of the series bounds.
	 * 
	 * @param chartAxis
	 *            The axis to move.
	 * @param offset
	 *            The fraction of the visible range to move.
	 */
	private static void moveAxis(final ChartAxis chartAxis, float offset) {
		// The axis must not be null; the default X or Y axis of an area is passed straight in.
		final ChartAxisScale scale = chartAxis.getScale();

		// ge scale zoom size parameter
		Double zoomSize = scale.getZoomSize();

		// if we can move axis
		if (zoomSize != null) {
			// calculate how much we must move axis
			final double delta = offset * zoomSize;

			// calculate zoom position
			final double zoom = scale.getZoomPosition() + (-delta);

			// clamp move,
			// then reposition axis
			scale.setZoomPosition(MathUtils.clamp(zoom, scale.getRealMinimum(), scale.getRealMaximum() - zoomSize));
		}
	}

}
