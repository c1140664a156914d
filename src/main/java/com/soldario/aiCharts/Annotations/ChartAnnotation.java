package com.soldario.aiCharts.Annotations;

import android.graphics.Canvas;

import com.soldario.aiCharts.Base.ChartEngine;

/**
 * Something drawn over the chart at a position (a pin point) with an offset from it.
 */
public abstract class ChartAnnotation {
	protected String m_description;
	/**
	 * Distance in pixels from the pin point, applied by each subclass in its own draw.
	 */
	protected int m_offset;
	/**
	 * Null until set; a drawing annotation then has no pin and draws nothing.
	 */
	private ChartAnnotationPosition m_position;

	public abstract void draw(Canvas canvas, ChartEngine chart);

	public ChartAnnotationPosition getPosition() {
		return m_position;
	}

	public void setPosition(ChartAnnotationPosition position) {
		m_position = position;
	}

	public void setOffset(int offset) {
		m_offset = offset;
	}

	public String getDescription() {
		return m_description;
	}
}
