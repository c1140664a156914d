package com.soldario.aiCharts.Base;

import java.text.DecimalFormat;

/**
 * A point of a series: an x value, one or more y values and an optional axis label.
 */
public class ChartPoint {
	private final double m_x;
	private final double[] m_y;
	private String m_axisLabel;
	ChartSeries m_series;

	public ChartPoint(double x, double y) {
		m_x = x;
		m_y = new double[] { y };
	}

	public ChartPoint(double x, double[] y) {
		m_x = x;
		// The array is copied, so later changes to the caller's array leave the point as it was.
		m_y = y.clone();
	}

	public double getX() {
		return m_x;
	}

	public double getY(int index) {
		return m_y[index];
	}

	public String getAxisLabel() {
		return m_axisLabel;
	}

	public void setAxisLabel(String label) {
		m_axisLabel = label;
		// Only a point that is in a series reports the change; a detached point notifies nobody.
		if (m_series != null) {
			m_series.onPointsChanged();
		}
	}

	/** The axis label, or the first y value when the point has none. */
	public String getFormatedLabel() {
		// Without a label, the first y value is used whatever index the series plots, for example
		// 1234.567 gives "1,234.57" in a US locale.
		return m_axisLabel != null ? m_axisLabel : new DecimalFormat("#,##0.##").format(m_y[0]);
	}

	public ChartSeries getSeries() {
		return m_series;
	}
}
