package com.soldario.aiCharts.Base;

/**
 * A chart item that is found by its name.
 */
public interface INamedChartItem {
	String getName();

	/**
	 * ChartSeries checks a new name against its chart before taking it.
	 */
	void setName(String name);
}
