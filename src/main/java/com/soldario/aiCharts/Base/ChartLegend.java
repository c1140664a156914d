/*
 * Lays out and draws a legend as a vertical stack of rows that a LegendItemsProvider supplies on
 * each call. measure sizes the widest row and the sum of row heights with PADDING around and
 * between them, layout then fixes the bounds, and draw re-measures each row to place it inside
 * those bounds.
 */
package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import java.util.List;

/**
 * A legend: the rows its items provider makes, stacked one under another.
 */
public class ChartLegend extends ChartLayoutElement implements INamedChartItem {
	private static final int PADDING = 4;

	private String m_name;
	private final LegendItemsProvider m_provider;
	private final TextPaint m_textPaint = defaultPaint();

	public ChartLegend(LegendItemsProvider provider) {
		m_provider = provider;
		// The provider gets a back link to this legend.
		m_provider.setLegend(this);
		// Docks to the right instead of the base class's top; no chart is attached yet, so no
		// relayout is requested.
		setDock(com.soldario.aiCharts.Enums.Dock.Right);
	}

	static TextPaint defaultPaint() {
		TextPaint paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(12);
		return paint;
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public void setName(String name) {
		// The name is checked against the chart's legends only once this legend belongs to a
		// chart.
		if (getChart() != null) {
			getChart().getLegends().validateName(name);
		}
		m_name = name;
	}

	@Override
	public ChartEngine getChart() {
		return super.getChart();
	}

	public TextPaint getTextPaint() {
		return m_textPaint;
	}

	@Override
	public void measure(Point inOutSize) {
		List<ChartLegendItem> items = m_provider.getLegendItems();
		Point size = new Point();
		int width = 0, height = 0;
		for (ChartLegendItem item : items) {
			item.measure(size);
			width = Math.max(width, size.x);
			height += size.y + PADDING;
		}
		// Example: rows 50x14 and 80x14 give 80 + 8 = 88 wide and (14 + 4) * 2 + 4 = 40 high, each
		// clamped to the size offered in inOutSize.
		inOutSize.set(Math.min(inOutSize.x, width + 2 * PADDING), Math.min(inOutSize.y, height + PADDING));
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		Point size = new Point();
		Rect row = new Rect();
		int y = bounds.top + PADDING;
		// Rows keep the provider's order; each takes the bounds' width minus padding on both sides
		// and its own measured height.
		for (ChartLegendItem item : m_provider.getLegendItems()) {
			item.measure(size);
			row.set(bounds.left + PADDING, y, bounds.right - PADDING, y + size.y);
			item.draw(canvas, row);
			y += size.y + PADDING;
		}
	}

	@Override
	protected void inflateAttributes(Resources res, String name, int index, AttributeSet attrs) {
		if ("name".equalsIgnoreCase(name)) {
			// A name from xml is stored directly, without the validateName check setName applies;
			// other attributes go to the dock and visibility handling.
			m_name = attrs.getAttributeValue(index);
		} else {
			super.inflateAttributes(res, name, index, attrs);
		}
	}
}
