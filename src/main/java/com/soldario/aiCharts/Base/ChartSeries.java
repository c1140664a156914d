/*
 * Holds a series' points, name, chart type and the names of its area and legend, and looks those
 * names up again in the attached chart each time they are needed. Changes to the type, area, chart
 * or points invalidate the area the series resolves to, and point changes also send POINTS_CHANGED
 * to the chart. When the series is detached, area, legend and axes resolve to null and the back
 * colour is just the stored value. Both ranges scan every point, and the y range reads the y value
 * that the point declaration selects.
 */
package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.util.AttributeSet;

import com.soldario.aiCharts.Types.ChartType;
import com.soldario.aiCharts.Types.ChartTypes;

/**
 * A named series of points drawn in one area with one chart type.
 */
public class ChartSeries extends ChartElement implements INamedChartItem {
	/**
	 * Shared by every series: each point is plotted by its y value at index 0.
	 */
	private static final ChartPointDeclaration DECLARATION = new ChartPointDeclaration(0);

	private String m_name;
	private ChartType m_type;
	private ChartEngine m_chart;
	private String m_areaName;
	private String m_legendName;
	private int m_backColor;
	private boolean m_hasBackColor;
	/**
	 * Built with this series as owner, so every added point gets the series and reports changes
	 * back through onPointsChanged.
	 */
	private final ChartPointCollection m_points = new ChartPointCollection(this);

	/**
	 * Starts unnamed as a Line series; a named collection gives it a prefix-and-number name when
	 * it is added without one.
	 */
	public ChartSeries() {
		this(null, ChartTypes.Line);
	}

	public ChartSeries(String name, ChartType type) {
		m_name = name;
		m_type = type;
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public void setName(String name) {
		// Uniqueness is checked only while attached. validateName throws for null, empty or taken
		// names, and this series' own current name counts as taken, so setting the same name again
		// throws.
		if (m_chart != null) {
			m_chart.getSeries().validateName(name);
		}
		m_name = name;
	}

	public ChartType getType() {
		return m_type;
	}

	public void setType(ChartType type) {
		m_type = type;
		refreshArea();
	}

	public ChartPointCollection getPoints() {
		return m_points;
	}

	public Iterable<ChartPoint> getPointsCache() {
		return m_points.m_points;
	}

	public ChartPointDeclaration getPointDeclaration() {
		return DECLARATION;
	}

	/** Put the series in the area of that name (null: the chart's first area). */
	public void setArea(String areaName) {
		// The old area is looked up before the name changes, so both the old area and the new one
		// get invalidated.
		ChartArea old = getAreaInst();
		m_areaName = areaName;
		if (old != null) {
			old.invalidate(true);
		}
		refreshArea();
	}

	public String getArea() {
		return m_areaName;
	}

	public void setLegend(String legendName) {
		m_legendName = legendName;
	}

	/** The series colour; without one the chart's palette gives it. */
	public void setBackColor(int color) {
		m_backColor = color;
		m_hasBackColor = true;
		if (m_chart != null) {
			m_chart.invalidate(0);
		}
	}

	public int getBackColor() {
		// The flag tells an explicit colour of 0 apart from an unset one. An unset colour on a
		// detached series returns the default 0.
		if (m_hasBackColor || m_chart == null) {
			return m_backColor;
		}
		// indexOf gives -1 for a series not in the list, and max turns that into 0. For example,
		// the third series gets index 2, which is yellow in Rainbow.
		return m_chart.getPalette().getColor(Math.max(0, m_chart.getSeries().indexOf(this)));
	}

	public ChartArea getAreaInst() {
		if (m_chart == null) {
			return null;
		}
		ChartNamedCollection<ChartArea> areas = m_chart.getAreas();
		// A null name means the first area, and an empty collection gives null instead of an index
		// error.
		if (m_areaName == null) {
			return areas.isEmpty() ? null : areas.get(0);
		}
		return areas.get(m_areaName);
	}

	public ChartLegend getLegendInst() {
		if (m_chart == null) {
			return null;
		}
		ChartNamedCollection<ChartLegend> legends = m_chart.getLegends();
		if (m_legendName == null) {
			return legends.isEmpty() ? null : legends.get(0);
		}
		return legends.get(m_legendName);
	}

	public ChartAxis getActualXAxis() {
		ChartArea area = getAreaInst();
		return area == null ? null : area.getDefaultXAxis();
	}

	public ChartAxis getActualYAxis() {
		ChartArea area = getAreaInst();
		return area == null ? null : area.getDefaultYAxis();
	}

	/** The range of the x values, or null without points. */
	public DoubleRange getXRange() {
		if (m_points.size() == 0) {
			return null;
		}
		// The range starts inverted so the first point sets both ends; x values 3, 1, 5 give [1,
		// 5].
		DoubleRange range = new DoubleRange(Double.MAX_VALUE, -Double.MAX_VALUE);
		for (ChartPoint p : m_points.m_points) {
			range.Minimum = Math.min(range.Minimum, p.getX());
			range.Maximum = Math.max(range.Maximum, p.getX());
		}
		return range;
	}

	/** The range of the plotted y values, or null without points. */
	public DoubleRange getYRange() {
		if (m_points.size() == 0) {
			return null;
		}
		int index = getPointDeclaration().YValueIndex;
		DoubleRange range = new DoubleRange(Double.MAX_VALUE, -Double.MAX_VALUE);
		for (ChartPoint p : m_points.m_points) {
			range.Minimum = Math.min(range.Minimum, p.getY(index));
			range.Maximum = Math.max(range.Maximum, p.getY(index));
		}
		return range;
	}

	protected void setChart(ChartEngine chart) {
		// The old area is captured before the chart is swapped, so the area it leaves is redrawn
		// as well.
		ChartArea old = getAreaInst();
		m_chart = chart;
		if (old != null) {
			old.invalidate(true);
		}
		refreshArea();
	}

	@Override
	protected ChartEngine getChart() {
		return m_chart;
	}

	/**
	 * Called by ChartPointCollection right after a change, or once at the outermost endUpdate.
	 */
	void onPointsChanged() {
		refreshArea();
		if (m_chart != null) {
			m_chart.notify(ChartEngine.POINTS_CHANGED);
		}
	}

	private void refreshArea() {
		ChartArea area = getAreaInst();
		if (area != null) {
			area.invalidate(true);
		}
	}

	@Override
	protected void inflateAttributes(Resources res, String name, int index, AttributeSet attrs) {
		// Names match case-insensitively and other attributes are ignored. Fields are set
		// directly, without the validation or invalidation the setters do.
		if ("name".equalsIgnoreCase(name)) {
			m_name = attrs.getAttributeValue(index);
		} else if ("area".equalsIgnoreCase(name)) {
			m_areaName = attrs.getAttributeValue(index);
		} else if ("legend".equalsIgnoreCase(name)) {
			m_legendName = attrs.getAttributeValue(index);
		}
	}
}
