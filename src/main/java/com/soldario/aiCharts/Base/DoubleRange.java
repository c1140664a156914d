package com.soldario.aiCharts.Base;

/**
 * A closed range of doubles.
 */
public final class DoubleRange {
	/**
	 * Fields are mutable and nothing keeps Minimum at or below Maximum.
	 */
	public double Minimum;
	public double Maximum;

	public DoubleRange(double minimum, double maximum) {
		Minimum = minimum;
		Maximum = maximum;
	}
}
