package com.soldario.aiCharts.Enums;

/**
 * Side of the chart that a title or legend is docked to.
 */
public enum Dock {
	/**
	 * Declaration order Left, Top, Right, Bottom is what ordinal() and values() follow.
	 */
	Left, Top, Right, Bottom
}
