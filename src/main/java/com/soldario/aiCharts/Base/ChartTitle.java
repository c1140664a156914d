/*
 * Keeps a text and a centred, anti-aliased white text paint. measure reports the space the text
 * needs, capped by the offered size, and draw centres the text in the bounds it was given.
 */
package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * A line of text docked to a side of the chart.
 */
public class ChartTitle extends ChartLayoutElement {
	private String m_text = "";
	private final TextPaint m_paint = new TextPaint();

	public ChartTitle() {
		m_paint.setAntiAlias(true);
		m_paint.setColor(Color.WHITE);
		m_paint.setTextSize(16);
		m_paint.setTextAlign(Paint.Align.CENTER);
	}

	public ChartTitle(String text) {
		this();
		m_text = text;
	}

	public String getText() {
		return m_text;
	}

	public void setText(String text) {
		// Null is stored as empty so measure and draw can call length() and getTextBounds.
		m_text = text == null ? "" : text;
		invalidateChart(true);
	}

	public TextPaint getPaint() {
		return m_paint;
	}

	@Override
	public void measure(Point inOutSize) {
		Rect r = new Rect();
		m_paint.getTextBounds(m_text, 0, m_text.length(), r);
		// Width comes from the text's bounds and height from one font spacing, each capped by the
		// offer. For example, offered 100×10 with spacing 18.7, the height is min(10, 19) = 10.
		inOutSize.set(Math.min(inOutSize.x, r.width()), Math.min(inOutSize.y, (int) Math.ceil(m_paint.getFontSpacing())));
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// until the glyphs sit centred on the bounds' middle.
		float baseline = b.centerY() - (m_paint.ascent() + m_paint.descent()) / 2;
		canvas.drawText(m_text, b.centerX(), baseline, m_paint);
	}

	@Override
	protected void inflateAttributes(Resources res, String name, int index, AttributeSet attrs) {
		if ("text".equalsIgnoreCase(name)) {
			// A resource reference is resolved through res when res is given; otherwise the raw
			// attribute string is used.
			int id = attrs.getAttributeResourceValue(index, -1);
			m_text = id != -1 && res != null ? res.getString(id) : attrs.getAttributeValue(index);
		} else {
			super.inflateAttributes(res, name, index, attrs);
		}
	}
}
