package com.soldario.aiCharts.Enums;

/**
 * Placement of an element relative to a point: before it, centred on it, or after it.
 */
public enum Alignment {
	/**
	 * Declaration order Near, Center, Far is what ordinal() and values() follow.
	 */
	Near, Center, Far
}
