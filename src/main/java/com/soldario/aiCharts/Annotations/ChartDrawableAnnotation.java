/*
 * Positions a drawable just above its pin point for the given chart and draws it there.
 */
package com.soldario.aiCharts.Annotations;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Base.ChartEngine;

/**
 * A drawable placed at its pin point, moved up by the offset.
 */
public class ChartDrawableAnnotation extends ChartAnnotation {
	private final Drawable m_drawable;

	public ChartDrawableAnnotation(Drawable drawable, String description) {
		m_drawable = drawable;
		m_description = description;
	}

	public Drawable getDrawable() {
		return m_drawable;
	}

	@Override
	public void draw(Canvas canvas, ChartEngine chart) {
		// Nothing is drawn without a position, a pin or a drawable.
		PointF pin = getPosition() == null ? null : getPosition().getPin(chart);
		if (pin != null && m_drawable != null) {
			// A drawable with no intrinsic size (0 or -1) is drawn as a 16 px square.
			int w = m_drawable.getIntrinsicWidth() > 0 ? m_drawable.getIntrinsicWidth() : 16;
			int h = m_drawable.getIntrinsicHeight() > 0 ? m_drawable.getIntrinsicHeight() : 16;
			// Centred on pin.x with its bottom edge at pin.y minus the offset: pin (100, 50),
			// 16x16, offset 4 gives bounds 92,30 to 108,46.
			int x = (int) pin.x - w / 2, y = (int) pin.y - m_offset - h;
			m_drawable.setBounds(x, y, x + w, y + h);
			m_drawable.draw(canvas);
		}
	}
}
