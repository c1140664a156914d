package com.soldario.aiCharts.Enums;

/**
 * Coordinate system a chart type needs in its area.
 */
public enum CoordinateSystem {
	/**
	 * Series share an area only with equal values; Polar switches ChartTransform to angles.
	 */
	None, Cartesian, Polar
}
