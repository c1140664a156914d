/*
 * Base for elements docked to a side of the chart, keeping the owning chart, the dock side,
 * visibility and the bounds given by layout. Subclasses supply measure and draw; changing the dock
 * or visibility asks the chart for a new layout, which does nothing until setChart has attached a
 * chart.
 */
package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.soldario.aiCharts.Enums.Dock;

/**
 * An element docked to a side of the chart (titles and legends).
 */
public abstract class ChartLayoutElement extends ChartElement implements ILayout.IElement {
	private ChartEngine m_chart;
	private final Rect m_bounds = new Rect();
	private boolean m_visible = true;
	private Dock m_dock = Dock.Top;

	public boolean isVisible() {
		return m_visible;
	}

	public void setVisible(boolean visible) {
		// Only a real change triggers the relayout; setting the same value does nothing.
		if (m_visible != visible) {
			m_visible = visible;
			invalidateChart(true);
		}
	}

	public Dock getDock() {
		return m_dock;
	}

	public void setDock(Dock dock) {
		if (m_dock != dock) {
			m_dock = dock;
			invalidateChart(true);
		}
	}

	public Rect getBounds() {
		return m_bounds;
	}

	@Override
	public void layout(Rect bounds) {
		// The rectangle's values are copied, so the caller may reuse its Rect.
		m_bounds.set(bounds);
	}

	@Override
	public abstract void measure(Point inOutSize);

	public abstract void draw(Canvas canvas);

	protected void setChart(ChartEngine chart) {
		m_chart = chart;
	}

	@Override
	protected ChartEngine getChart() {
		return m_chart;
	}

	/** Ask the chart to draw again, laying it out first when {@code layout} is true. */
	public void invalidateChart(boolean layout) {
		if (m_chart != null) {
			// With layout true the NEED_LAYOUT flag is passed; otherwise the request carries no
			// flags.
			m_chart.invalidate(layout ? ChartEngine.NEED_LAYOUT : 0);
		}
	}

	@Override
	protected void inflateAttributes(Resources res, String name, int index, AttributeSet attrs) {
		// The value matches a Dock name ignoring case, and an unknown value keeps the current
		// dock; attributes set here don't call invalidateChart.
		if ("dock".equalsIgnoreCase(name)) {
			String value = attrs.getAttributeValue(index);
			for (Dock dock : Dock.values()) {
				if (dock.name().equalsIgnoreCase(value)) {
					m_dock = dock;
				}
			}
		} else if ("visible".equalsIgnoreCase(name)) {
			m_visible = attrs.getAttributeBooleanValue(index, true);
		}
	}
}
