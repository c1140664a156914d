package com.soldario.aiCharts.Base;

import android.graphics.Color;

/**
 * Colours given in turn to the series of a chart.
 */
public final class ChartPalette {
	public static final ChartPalette Rainbow = new ChartPalette(new int[] { Color.RED, 0xFFFF8000, Color.YELLOW,
			Color.GREEN, Color.CYAN, Color.BLUE, 0xFF8000FF });

	private final int[] m_colors;

	public ChartPalette(int[] colors) {
		// Copied so later changes to the caller's array do not reach the palette.
		m_colors = colors.clone();
	}

	/** The colour for the index-th series; the colours repeat. */
	public int getColor(int index) {
		// Colours repeat: with 7 colours, index 9 gives colour 2. An empty palette gives black;
		// the index must not be negative.
		return m_colors.length == 0 ? Color.BLACK : m_colors[index % m_colors.length];
	}

	public int size() {
		return m_colors.length;
	}
}
