package com.soldario.aiCharts.Base;

/**
 * Which of a point's y values a series type plots.
 */
public final class ChartPointDeclaration {
	/**
	 * This is an index into ChartPoint's y values; ChartSeries always uses 0.
	 */
	public final int YValueIndex;

	public ChartPointDeclaration(int yValueIndex) {
		YValueIndex = yValueIndex;
	}
}
