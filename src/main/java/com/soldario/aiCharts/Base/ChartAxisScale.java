package com.soldario.aiCharts.Base;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements features for manipulating axis annotations. 
 * 
 * This class provides extended functionality for Chart control axis's scale using
 * <see cref="ChartAxis.getScale"/> method.
 */
public final class ChartAxisScale {

	/**
	 * Adds margin none. 
	 */
	public final static double MARGIN_NONE = 0;
	
	/**
	 * Compute margin as minimal distance between points. 
	 */
	public final static double MARGIN_POINT = -2;
	
	/**
	 * Extend range bounds to the nearest interval. 
	 */
	public final static double MARGIN_INTERVAL = -1;
	
	/**
	 * Candidate multipliers for a rounded interval within one power of ten, in ascending order;
	 * roundInterval picks the first that is not less than the scaled value, so 3.7 becomes 5 and 7
	 * becomes 10.
	 */
	private static final double[] c_intervalDivs = new double[] { 
		1, 2, 2.5, 5, 10
	};

	/**
	 * Approximate length in milliseconds of each date unit, ascending and parallel to
	 * c_dateIntervalTypes; a month is taken as 30 days and a year as 365 days,
	 * matching computeInterval.
	 */
	private static final double[] c_dateIntervals = new double[] { 
		1, 1000, 60 * 1000, 60 * 60 * 1000, 24 * 60 * 60 * 1000, 30.0 * 24 * 60 * 60 * 1000, 365.0 * 24 * 60 * 60 * 1000 
	};

	/**
	 * Calendar field for each entry of c_dateIntervals; the two arrays must stay the same length
	 * and order.
	 */
	private static final int[] c_dateIntervalTypes = new int[] { 
		Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR, Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR
	};

	//
	// Fields
	//
	private final ChartAxis m_axis; 

	// scale customization
	private Double m_minimum = null; 
	private Double m_maximum = null; 
	private Double m_interval = null;
	private IntervalType m_intervalType = null;
	private double m_zoomSize = Double.NaN;
	private double m_zoomPosition = Double.NaN;

	// calculated fields
	private double m_currentMinimum = 0;
	private double m_currentMaximum = 0;
	private double m_realMinimum = 0;
	private double m_realMaximum = 0;
	private double m_visibleMinimum = 0;
	private double m_visibleMaximum = 1;
	private double m_visibleInterval = 1;
	private int m_visibleIntervalType = 0;
	private int m_desiredIntervalCount = 4;
	/**
	 * Negative values select an automatic margin mode; positive values are added as a fixed amount
	 * to each side.
	 */
	private double m_margin = MARGIN_POINT; 
	
	// flags/settings
	private boolean m_inverted = false;
	
	// cached data for transformation
	private double m_start = 0;
	private double m_length = 1;
	/**
	 * Cached 1 / m_length so valueToCoefficient multiplies instead of dividing; it becomes
	 * infinite when the visible range is empty.
	 */
	private double m_onePerlength = 1;

	/**
	 * Initializes a new instance of the {@link ChartAxisScale} class.
	 * @param axis owner axis
	 */
	protected ChartAxisScale(ChartAxis axis) {
		m_axis = axis;
	}

	/**
	 * Gets a value indicating how many free space around visible area in scale.
	 * @return a value indicating how many free space around visible area in scale
	 */
	public double getMargin() {
		return m_margin;
	}

	/**
	 * Sets the value indicating how many free space around visible area in scale. 
	 * @param value the new value for margin.
	 */
	public void setMargin(double value) {
		if (m_margin != value) {
			m_margin = value;
			
			// Every setter recalculates before notifying the axis, so listeners see up-to-date
			// visible range and transformation.
			recalculate();
			m_axis.onScaleChanged();
		}
	}
	
	/**
	 * Set value indicating axis direction inversion.
	 * @param value new value.
	 */
	public void setInverted(boolean value) {
		if (m_inverted != value) {
			m_inverted = value;
			
			recalculate();
			m_axis.onScaleChanged();
		}
	}

	/**
	 * Get value indicating axis direction inversion.
	 * @return true if axis direction inverted.
	 */
	public boolean isInverted() {
		return m_inverted;
	}

	/**
	 * Gets the minimum data value, regardless of zoom parameters.
	 * @return The real minimum data value.
	 */
	public double getRealMinimum() {
		return m_realMinimum;
	}

	/**
	 * Gets the maximum data value, regardless of zoom parameters.
	 * @return The real maximum data value.
	 */
	public double getRealMaximum() {
		return m_realMaximum;
	}

	/**
	 * Gets the real size of scale, regardless of zoom parameters.
	 * @return The real size.
	 */
	public double getRealSize() {
		return m_realMaximum - m_realMinimum;
	}

	/**
	 * Gets the Minimum data value visible on the chart after zooming.
	 * @return The Minimum data value of the axis visible on the chart after zooming.
	 */
	public double getVisibleMinimum() {
		return m_visibleMinimum;
	}

	/**
	 * Gets the Maximum data value visible on the chart after zooming.
	 * @return The Maximum data value of the axis visible on the chart after zooming.
	 */
	public double getVisibleMaximum() {
		return m_visibleMaximum;
	}

	/**
	 * Gets the interval that is displayed between axis labels.
	 * @return The interval between axis labels.
	 */
	public double getVisibleInterval() {
		return m_visibleInterval;
	}
	
	/**
	 * Compute interval in millisecond (if axis have no date values return {@link #getVisibleInterval()})
	 * @return calculated interval.
	 */
	protected double computeInterval() {
		if (m_axis.getValueTypeInternal() == ChartAxis.c_dateValues) {
			switch (m_visibleIntervalType) {
			case Calendar.YEAR: 
				// Uses the same 365 day year as c_dateIntervals, so a one-year interval
				// converts back to the same millisecond count used when it was chosen.
				return m_visibleInterval * 1000 * 60 * 60 * 24 * 365;
			case Calendar.MONTH: 
				return m_visibleInterval * 1000 * 60 * 60 * 24 * 30;
			case Calendar.DAY_OF_MONTH: 
				return m_visibleInterval * 1000 * 60 * 60 * 24;
			case Calendar.HOUR: 
				return m_visibleInterval * 1000 * 60 * 60;
			case Calendar.MINUTE: 
				return m_visibleInterval * 1000 * 60;
			case Calendar.SECOND: 
				return m_visibleInterval * 1000;
			case Calendar.MILLISECOND: 
				return m_visibleInterval;
			}
		}
		
		return m_visibleInterval;
	}

	/**
	 * Gets the Interval type (date interval) that is displayed between axis labels. (Returns value for date values axes)
	 * @return The interval between axis labels.
	 */
	public IntervalType getVisibleIntervalType() {
		IntervalType type;
		
		switch (m_visibleIntervalType) { 
		case Calendar.YEAR: 
			type =  IntervalType.Years; 
			break;
		case Calendar.MONTH: 
			type = IntervalType.Mounth;
			break;
		case Calendar.DAY_OF_MONTH: 
			type = IntervalType.Days;
			break;
		case Calendar.HOUR: 
			type = IntervalType.Hours;
			break;
		case Calendar.MINUTE: 
			type = IntervalType.Minutes;
			break;
		case Calendar.SECOND: 
			type = IntervalType.Seconds;
			break;
		case Calendar.MILLISECOND: 
			type = IntervalType.Miliseconds;
			break;
		default:
			type = IntervalType.Double;
			break;
		}
		
		return type;
	}

	/**
	 * Set range scale from dates
	 * @param startDate range start date.
	 * @param endDate range end date.
	 */
	public void setDateRange(Date startDate, Date endDate) {
		setRange(startDate.getTime(), endDate.getTime());
	}

	/**
	 * Set range scale from dates
	 * @param startDate range start date.
	 * @param endDate range end date.
	 */
	public void setDateRange(Calendar startDate, Calendar endDate) {
		setRange(startDate.getTimeInMillis(), endDate.getTimeInMillis());
	}

	/**
	 * Sets range of values
	 * @param min range start date.
	 * @param max range end date.
	 */
	public void setRange(double min, double max) {
		m_minimum = min;
		m_maximum = max;
		
		recalculate();
		m_axis.onScaleChanged();
	}
	
	/**
	 * Sets the minimum data value, if is not null, fixes the start point of data range
	 * @param value minimum value.
	 */
	public void setMinimum(Double value) {
		m_minimum = value;

		recalculate();
		m_axis.onScaleChanged();
	}

	/**
	 * Sets the maximum data value, if is not null, fixes the end point of data range
	 * @param value maximum value.
	 */
	public void setMaximum(Double value) {
		m_maximum = value;

		recalculate();
		m_axis.onScaleChanged();
	}

	/**
	 * Sets the interval that is displayed between axis labels. null - interval would be
	 * calculate automatically.
	 * @param value The interval between axis labels.
	 */
	public void setInterval(Double value) {
		m_interval = value;
		
		recalculate();
		m_axis.onScaleChanged();
	}

	/**
	 * Sets the interval that is displayed between axis labels. null - interval would be
	 * calculate automatically.
	 * @param value The interval between axis labels.
	 * @param intervalType interval type (used only for date axes).
	 */
	public void setInterval(Double value, IntervalType intervalType) {
		m_interval = value;
		m_intervalType = intervalType;
		
		recalculate();
		m_axis.onScaleChanged();
	}

	/**
	 * Gets the interval that is displayed between axis labels
	 * @return interval that is displayed between axis labels. Return null interval would be
	 * calculate automatically.
	 */
	public Double getInterval() {
		return m_interval;
	}

	/**
	 * Sets the interval type that is displayed between axis labels. null - interval type would be
	 * calculate automatically.
	 * @param value interval type.
	 */
	public void setIntervalType(IntervalType value) {
		if (m_intervalType != value) {
			m_intervalType = value;

			recalculate();
			m_axis.onScaleChanged();
		}
	}
	
	/**
	 * Sets the the desired number of intervals between labels on axis. Be careful that 
	 * this is suggest for algorithm, acutal interval count would be different (more or less).
	 * @param value intervals count for visible (zoomed) range 
	 */
	public void setDesiredIntervalCount(int value) {
		if (m_desiredIntervalCount != value) {
			m_desiredIntervalCount = value;

			recalculate();
			m_axis.onScaleChanged();
		}
	}
	
	/**
	 * Returns the desired number of intervals between labels on axis. Actual count of intervals could be different (more or less).
	 * @return The desired number of intervals between labels on the axis.
	 */
	public int getDesiredIntervalCount() {
		return m_desiredIntervalCount;
	}

	/**
	 * Gets the interval type that is displayed between axis labels. null - interval type would be calculated automatically.
	 * @return interval type that is displayed between axis labels. null - interval type would be calculated automatically.
	 */
	public IntervalType getIntervalType() {
		return m_intervalType;
	}
	
	/**
	 * Gets the zoom position before current axis transformations. NaN value means no zoom.
	 * @return zoom position
	 */
	public Double getZoomPosition() {
		return m_zoomPosition;
	}
	
	/**
	 * Gets the zoom size before current axis transformations. NaN value means no zoom.
	 * @return zoom size
	 */
	public Double getZoomSize() {
		return m_zoomSize;
	}

	/**
	 * Sets zoom position. {@link #getZoomSize()} have to be not NaN (range should be limited)
	 * to scroll scale. Any changes in scale transformation settings
	 * (like Minimum, Maximum or
	 * zoom size parameter) may keep scale in zoomed state.
	 * @param position zoom position
	 */
	public void setZoomPosition(double position) {
		// Scrolling is ignored until a zoom size has been set, because without it there is no
		// window to move.
		if (!Double.isNaN(m_zoomSize) && (m_zoomPosition != position)) {
			m_zoomPosition = position;
			recalculate();
			m_axis.onScaleChanged();
		}
	}

	/**
	 * Zoom axis to defined position and zoom factor.
	 * New (zoomed) scale values would be <param>position</param> and <param>position</param> + <param>zoom</param>.
	 * <param>zoom</param> could be great that full scale (Maximum - Minimum).
	 * range values would apply to visibility scale range {@link #getVisibleMaximum()} and {@link #getVisibleMinimum()}
	 * @param position zoom position
	 * @param zoom zoom factor
	 */
	public void setZoom(double position, double zoom) {
		// The scale is recalculated when either the position or the size differs from the
		// current values.
		if ((m_zoomPosition != position) || (m_zoomSize != zoom)) {
			m_zoomPosition = position;
			m_zoomSize = zoom;
			recalculate();
			m_axis.onScaleChanged();
		}
	}
	
	/**
	 * Zoom axis to defined scale range. New (zoomed) scale values would be <param>startValue</param> and <param>endValue</param>.
	 * Difference between <param>startValue</param> and <param>endValue</param> should be less that full scale (Maximum - Minimum).
	 * range values would apply to visibility scale range {@link #getVisibleMaximum()} and {@link #getVisibleMinimum()}
	 * @param start start value of scale
	 * @param end end value of scale
	 */
	public void zoomToRange(double start, double end) {
		// just shift received start/end to zoom format.
		setZoom(Math.min(start, end), Math.abs(end - start));
	}

	/**
	 * Zoom axis to defined size factor. New (zoomed) scale values would be 
	 * calculated as <param>factor</param> * (Maximum - Minimum) regardless of 
	 * {@link #getDesiredIntervalCount()} and other settings
	 * @param factor size factor
	 */
	public void zoomToFactor(double factor) {
		// Keeps the centre of the current visible range while the new size is a fraction of the
		// full, unzoomed range.
		double position = 0.5 * (getVisibleMinimum() + getVisibleMaximum());
		double zoom = factor * (getRealMaximum() - getRealMinimum());
		
		setZoom(position - zoom / 2, zoom);
	}

	/**
	 * Zoom axis to defined size around the center of the visible range,
	 * regardless of {@link #getDesiredIntervalCount()} and other settings.
	 * @param size visible range size
	 */
	public void zoomToSize(double size) {
		double position = 0.5 * (getVisibleMinimum() + getVisibleMaximum());
		
		setZoom(position - size / 2, size);
	}
	
	/**
	 * Sets zoom position. {@link #getZoomSize()} have to be not NaN (range should be limited)
	 * to scroll scale. Any changes in scale transformation settings
	 * (like Minimum, Maximum or
	 * zoom size parameter) may keep scale in zoomed state.
	 * @param position zoom position
	 */
	public void scroll(double position) {
		setZoomPosition(position);
	}
	
	/**
	 * Zoom axis to defined position and zoom factor. Old synonym of  {@link #setZoom(double, double)}
	 * @param position zoom position
	 * @param zoom zoom factor
	 */
	public void zoom(double position, double zoom) {
		setZoom(position, zoom);
	}
	
	/**
	 * Multiplies the visible range size by the given factor, keeping its center.
	 * @param zoom factor
	 */
	public void mulZoom(double zoom) {
		// Refreshes the area first because this zoom is derived from the current visible range,
		// which may be stale.
		ensureRefresh(); // = make sure that scale values are correct
		
		double position = 0.5 * (getVisibleMinimum() + getVisibleMaximum());
		double size = zoom * (getVisibleMaximum() - getVisibleMinimum());

		setZoom(position - size / 2, size);
	}

	/**
	 * Zoom axis to defined scale range. New (zoomed) scale values would be <param>startValue</param> and <param>endValue</param>.
	 * Difference between <param>startValue</param> and <param>endValue</param> should be less that full scale (Maximum - Minimum).
	 * range values would apply to visibility scale range {@link #getVisibleMaximum()} and {@link #getVisibleMinimum()}
	 * @param start start value of scale
	 * @param end end value of scale
	 */
	public void zoomRange(double start, double end) {
		zoomToRange(start, end);
	}
	
	/**
	 * Zoom axis to defined size around the center of the visible range.
	 * Synonym of {@link #zoomToSize(double)}.
	 * @param size visible range size
	 */
	public void zoom(double size) {
		zoomToSize(size);
	}
	
	/**
	 * Reset zoom and scroll on axis. Return no-zoom state.
	 */
	public void resetZoom() {
		if (!Double.isNaN(m_zoomPosition) || !Double.isNaN(m_zoomPosition)) {
			m_zoomPosition = Double.NaN;
			m_zoomSize = Double.NaN;
			recalculate();
			m_axis.onScaleChanged();
		}
	}

	/**
	 * Convert value to it scaled position.
	 * @param value the value to be converted.
	 * @return the <code>value</code> scaled position.
	 */
	public double valueToCoefficient(double value) {
		return m_onePerlength * (value - m_start);
	}

	/**
	 * Convert scaled position to it value.
	 * @param value the scaled position to be converted.
	 * @return the <code>value</code> value.
	 */
	public double coefficientToValue(double value) {
		return m_start + (m_length * value);
	}
	
	/**
	 * Validate if axis scale contains value in visible area.
	 * @param value the value to be validated.
	 * @return the <code>true</code> if <code>value</code> locates on visible (zoomed) part of scale. 
	 */
	public boolean contains(double value) {
		return (value >= m_visibleMinimum) && (value <= m_visibleMaximum);
	}

	/**
	 * Gets value indicating should scale recalculate it ranges when any data changes.
	 * @return True is scale will be recalculated on any data changed. 
	 */
	protected boolean isAuto() {
		// The range follows the data unless both ends are fixed.
		return (m_minimum == null) || (m_maximum == null);
	}

	/**
	 * Sets the data range used when minimum or maximum are not fixed, and recalculates the scale.
	 * @param min the data minimum.
	 * @param max the data maximum.
	 */
	protected void computeRange(double min, double max) {
		m_currentMinimum = min;
		m_currentMaximum = max;

		recalculate();
		m_axis.onScaleChanged();
	}

	/**
	 * Recalculates all scale fields.
	 */
	protected void recalculate() {
		int[] dateRoundResult = new int[2];
		boolean isDateTime = m_axis.getValueTypeInternal() == ChartAxis.c_dateValues;

		// A fixed minimum or maximum overrides the data range for that end only.
		double min = (m_minimum == null) ? m_currentMinimum : m_minimum;
		double max = (m_maximum == null) ? m_currentMaximum : m_maximum; 
		// First guess for the interval, e.g. a range of 0..37 with 4 intervals gives 9.25, rounded
		// below to 10.
		double interval = (max - min) / m_desiredIntervalCount;
		int intervalType = -1; 

		if (m_interval != null) {
			interval = m_interval;
			
			if (isDateTime) {
				// An explicit interval without a type on a date axis is taken as milliseconds.
				intervalType = (m_intervalType == null) ? Calendar.MILLISECOND : m_intervalType.Field; 
			}
		} else if (isDateTime) {
			roundDateInterval(interval, dateRoundResult);
			
			interval = dateRoundResult[0];
			intervalType = dateRoundResult[1];

		} else {
			interval = roundInterval(interval);
		}
		
		// add margin if requested
		if ((m_margin != 0) && ((m_minimum == null) || (m_maximum == null))) {
			ChartArea area = m_axis.getArea();

			if (m_margin < 0) {
				// Point margin is only computed for the X axis of the primary series; other
				// negative margins fall through to interval rounding.
				if ((m_margin == MARGIN_POINT) && (area.m_primarySeries != null) && (area.m_primarySeries.getActualXAxis() == m_axis)) {
					double margin = Double.MAX_VALUE;
					ArrayList<ChartSeries> seriesList = m_axis.getArea().m_visibleSeries;
					
					for (int i = 0, l = seriesList.size(); i < l; i++) {
						// Starting from -MAX_VALUE makes the first difference huge, so only gaps
						// between consecutive points affect the minimum; point order in the cache
						// decides whether gaps are positive.
						double prev = -Double.MAX_VALUE; 

						for (ChartPoint point : seriesList.get(i).getPointsCache()) {
							double cur = point.getX();
							margin = Math.min(margin, cur - prev); 
							prev = cur;
						}
					}
					
					// Stays MAX_VALUE when no visible series has points, in which case no margin
					// is added.
					if (margin != Double.MAX_VALUE) {
						if (m_minimum == null) {
							min -= margin;
						}
						
						if (m_maximum == null) {
							max += margin;
						}
					}
				} else {
					// margin interval
					if (m_minimum == null) {
						// Extends the ends outward to whole multiples of the interval, e.g. 3..37
						// with interval 10 becomes 0..40.
						min = MathUtils.floorTo(min, interval); 
					}

					if (m_maximum == null) {
						max = MathUtils.cellingTo(max, interval);
					}
				}
			} else {
				// margin fixed value
				min -= m_margin;
				max += m_margin;
			}
		}
		
		m_realMinimum = min;
		m_realMaximum = max;

		if (Double.isNaN(m_zoomSize)) {
			m_visibleMinimum = min;
			m_visibleMaximum = max;
			m_visibleInterval = interval;
			m_visibleIntervalType = intervalType;
		} else {
			// The zoom window cannot exceed the real range, and the clamp keeps it entirely inside
			// it.
			double zoom = Math.min(max - min, m_zoomSize);

			m_visibleMinimum = MathUtils.clamp(m_zoomPosition, min, max - zoom);
			m_visibleMaximum = m_visibleMinimum + zoom;
			
			if (isDateTime) {
				// The interval is recomputed for the zoomed size so the label count stays near the
				// desired count; an explicit interval is not used here.
				roundDateInterval(zoom / m_desiredIntervalCount, dateRoundResult);
				
				m_visibleInterval = dateRoundResult[0];
				m_visibleIntervalType = dateRoundResult[1];
			} else {
				m_visibleInterval = roundInterval(zoom / m_desiredIntervalCount);
			}
		}

		// cache transformation items
		if (m_inverted) {
			// When inverted, the start is the maximum and the length is negative, so coefficient 0
			// maps to the maximum and 1 to the minimum.
			m_start = m_visibleMaximum;
			m_length = m_visibleMinimum - m_visibleMaximum;
		} else {
			m_start = m_visibleMinimum;
			m_length = m_visibleMaximum - m_visibleMinimum;
		}
	
		m_onePerlength = 1 / m_length;
	}
	
	/**
	 * Create iterator for all intervals on visible part of scale.
	 * @return class implements IntervalIterator.
	 */
	protected IntervalIterator createIterator() {
		if (m_axis.getValueTypeInternal() == ChartAxis.c_dateValues)
			return new DateIterator(m_visibleMinimum, m_visibleMaximum, (int)m_visibleInterval, m_visibleIntervalType);

		return new DoubleIterator(m_visibleMinimum, m_visibleMaximum, m_visibleInterval);
	}

	/**
	 * Ensure that all scale calculations is up-to-date.
	 */
	private void ensureRefresh() {
		ChartArea area = m_axis.getArea();
		
		if (area != null) {
			area.ensureRefresh();
		}
	}

	/**
	 * Rounds up to 1, 2, 2.5, 5 or 10 times a power of ten, e.g. 0.037 gives mul 0.01, div 3.7 and
	 * result 0.05. A non-positive interval gives a NaN or infinite mul and is returned unchanged.
	 */
	private static double roundInterval(double interval) {
		double mul = Math.pow(10, Math.floor(Math.log10(interval)));
		// find best matched div
		double div = interval / mul;

		for (double selected : c_intervalDivs) {
			if (div <= selected) {
				interval = selected * mul;
				break;
			}
		}

		return interval;
	}
	
	/**
	 * Picks the largest unit strictly smaller than the interval and rounds the count of those
	 * units, e.g. 90 minutes gives 1.5 hours, rounded to 2 hours. Intervals of 1 ms or less use
	 * a 1 ms interval.
	 */
	private static void roundDateInterval(double interval, int[] result) {
		for (int i = c_dateIntervals.length - 1; i >= 0; i--) {
			if (interval > c_dateIntervals[i] || i == 0) {
				result[0] = Math.max(1, (int)roundInterval(interval / (double)c_dateIntervals[i]));
				result[1] = c_dateIntervalTypes[i];
				break;
			}
		}
	}

	/**
	 * Returns the first instant not before start that is aligned to the interval type in the
	 * default time zone.
	 */
	private static Calendar roundDateStart(double start, int intervalType) {
		Calendar resultCalendar = Calendar.getInstance();
		Calendar tempCalendar = Calendar.getInstance();
		
		tempCalendar.setTimeInMillis((long)start);
		// Clears all fields so those below the interval type take their default values.
		resultCalendar.clear();

		// keep the fields from the interval type up to the year, the smaller ones stay cleared
		switch (intervalType) {
		// -1 marks a non-date interval type and has no calendar alignment.
		case -1:
			throw new IllegalArgumentException("intervalType");
		// Cases fall through on purpose: each type copies its own field and every larger one up to
		// the year.
		case Calendar.MILLISECOND:
			resultCalendar.set(Calendar.MILLISECOND, tempCalendar.get(Calendar.MILLISECOND));
		case Calendar.SECOND:
			resultCalendar.set(Calendar.SECOND, tempCalendar.get(Calendar.SECOND));
		case Calendar.MINUTE:
			resultCalendar.set(Calendar.MINUTE, tempCalendar.get(Calendar.MINUTE));
		case Calendar.HOUR:
			resultCalendar.set(Calendar.HOUR_OF_DAY, tempCalendar.get(Calendar.HOUR_OF_DAY));
		case Calendar.DAY_OF_MONTH:
			resultCalendar.set(Calendar.DAY_OF_MONTH, tempCalendar.get(Calendar.DAY_OF_MONTH));
		case Calendar.MONTH:
			resultCalendar.set(Calendar.MONTH, tempCalendar.get(Calendar.MONTH));
		case Calendar.YEAR:
			resultCalendar.set(Calendar.YEAR, tempCalendar.get(Calendar.YEAR));
			break;
		default:
			break;
		}
		
		// move to the next interval if the start was truncated
		if (resultCalendar.getTimeInMillis() < start) {
			// A truncated start lies before the range, so advance one unit to stay inside it.
			resultCalendar.add(intervalType, 1);
		}
	
		return resultCalendar;
	}

	//
	// interval's iterator
	//

	/**
	 * Implements logic of iterating all ticks/intervals on axis scale.
	 */
	interface IntervalIterator {
		/**
		 * Gets the current iterator value (value with current interval on current scale).
		 * @return The iterator's axis value interval.
		 */
		double current();
		
		/**
		 * Moves the enumerator to the next value with interval, returns <code>true</code> if 
		 * iterator value is inside visible part of scale.
		 * @return True if iterator (and origin calling method) should continue iteration.
		 */
		boolean next();
	}

	/**
	 * Helper class to iterate double values on scale.
	 */
	static class DoubleIterator implements IntervalIterator {
		//
		// fields
		//
		private double m_currect;
		private final double m_end;
		private final double m_interval; 
		
		/**
		 * Initializes a new instance of the {@link DoubleIterator} class.
		 * @param start start iteration value
		 * @param end end iteration value
		 * @param interval iteration interval
		 */
		public DoubleIterator(double start, double end, double interval) {
			// The first tick is the smallest multiple of the interval not below start.
			m_currect = MathUtils.cellingTo(start, interval);
			m_end = end;
			m_interval = interval;
		}

		/**
		 * Gets the current iterator value (value with current interval on current scale).
		 * @return The iterator's scaled value.
		 */
		@Override
		public double current() {
			return m_currect;
		}

		/**
		 * Moves the enumerator to the next value with interval, returns <code>true</code> if 
		 * iterator value is inside visible part of scale.
		 * @return True if iterator (and origin calling method) should continue iteration.
		 */
		@Override
		public boolean next() {
			m_currect += m_interval;
			
			// Inclusive end, unlike DateIterator which excludes a tick equal to the end.
			return m_currect <= m_end;
		}
	}

	/**
	 * Helper class to iterate date intervals values on scale.
	 */
	static class DateIterator implements IntervalIterator {
		//
		// fields
		//
		
		private final Calendar m_currect;
		private final Calendar m_end = Calendar.getInstance();
		private final int m_interval; 
		private final int m_intervalType;
		
		/**
		 * Initializes a new instance of the {@link DateIterator} class.
		 * @param start start iteration value
		 * @param end end iteration value
		 * @param interval iteration interval
		 * @param intervalType interval type to be rounded and iterated
		 */
		public DateIterator(double start, double end, int interval, int intervalType) {
			m_currect = roundDateStart(start, intervalType);
			m_end.setTimeInMillis((long)end);
			m_interval = interval;
			m_intervalType = intervalType;
		}
		
		/**
		 * Gets the current iterator value (value with current interval on current scale).
		 * @return The iterator's scaled value.
		 */
		@Override
		public double current() {
			return (double)m_currect.getTimeInMillis();
		}

		/**
		 * Moves the enumerator to the next value of the interval, 
		 * returns <code>true</code> if iterator value is inside visible part of scale.
		 * @return True if iterator continue iteration.
		 */
		@Override
		public boolean next() {
			m_currect.add(m_intervalType, m_interval);
			
			// Exclusive end; a tick exactly at the end is not reported.
			return m_currect.before(m_end);
		}
	}

	//
	// Type definition
	//
	
	/**
	 * Interval type of the axis scale.
	 */
	public enum IntervalType {
		/**
		 * Double type of values
		 */
		Double(-1), 
		
		/**
		 * Milliseconds, 1/1000 of second.
		 */
		Miliseconds(Calendar.MILLISECOND),
		
		/**
		 * Seconds, 1000 milliseconds
		 */
		Seconds(Calendar.SECOND), 
 
		/**
		 * Minutes, 60 seconds
		 */
		Minutes(Calendar.MINUTE), 

		/**
		 * Hours, 60 minutes
		 */
		Hours(Calendar.HOUR), 

		/**
		 * Days, 24 hours
		 */
		Days(Calendar.DATE), 

		/**
		 * Months, can be different in length
		 */
		Mounth(Calendar.MONTH), 

		/**
		 * Years
		 */
		Years(Calendar.YEAR);
		
		/**
		 * Calendar field value
		 */
		protected final int Field;

		/**
		 * Initializes a new instance of the {@link IntervalType} enum.
		 * @param field calendar const
		 */
		private IntervalType(int field)
		{
			Field = field;
		}
	}
}
