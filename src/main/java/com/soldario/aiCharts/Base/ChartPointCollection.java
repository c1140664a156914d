package com.soldario.aiCharts.Base;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of a series. Changes made between {@link #beginUpdate()} and {@link #endUpdate()}
 * are reported to the series once, at the end.
 */
public class ChartPointCollection {
	/**
	 * Exposed so the series can iterate its points without a copy; adding through the list skips
	 * both the series link and the notification.
	 */
	public final List<ChartPoint> m_points = new ArrayList<ChartPoint>();
	private final ChartSeries m_series;
	private int m_updating;
	private boolean m_changed;

	ChartPointCollection(ChartSeries series) {
		m_series = series;
	}

	public void add(ChartPoint point) {
		// The point has to know its series so that setAxisLabel can notify it.
		point.m_series = m_series;
		m_points.add(point);
		changed();
	}

	public void clear() {
		for (ChartPoint p : m_points) {
			// Removed points are detached, so their later label changes no longer reach this
			// series.
			p.m_series = null;
		}
		m_points.clear();
		changed();
	}

	public int size() {
		return m_points.size();
	}

	public ChartPoint get(int index) {
		return m_points.get(index);
	}

	public void beginUpdate() {
		// This is a nesting count, so only the outermost endUpdate reports.
		m_updating++;
	}

	public void endUpdate() {
		// An endUpdate without a matching beginUpdate is ignored. The series is notified once, and
		// only if something changed inside the update.
		if (m_updating > 0 && --m_updating == 0 && m_changed) {
			m_changed = false;
			m_series.onPointsChanged();
		}
	}

	private void changed() {
		if (m_updating > 0) {
			m_changed = true;
		} else {
			m_series.onPointsChanged();
		}
	}
}
