/*
 * Holds one legend row as a list of cells laid side by side with CELL_SPACING between them.
 * measure and draw ask each cell for its size in the same order, so drawing follows the measured
 * widths; text cells take their paint from the attached legend.
 */
package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a legend: a line of cells (an icon, a text, ...).
 */
public class ChartLegendItem {
	private static final int CELL_SPACING = 4;

	private final ArrayList<Cell> m_cells = new ArrayList<Cell>();
	private ChartLegend m_legend;

	public void clearCells() {
		m_cells.clear();
	}

	public List<Cell> getCells() {
		return m_cells;
	}

	/** Add a text cell. */
	public void addCell(String text) {
		// The cell keeps this item so it can reach the legend's paint when it measures and draws.
		m_cells.add(new TextCell(this, text));
	}

	public void setLegend(ChartLegend legend) {
		m_legend = legend;
	}

	/** Width: the cells side by side; height: the tallest cell. */
	void measure(Point size) {
		Point cell = new Point();
		int width = 0, height = 0;
		for (Cell c : m_cells) {
			// Each cell starts from 0,0 so a cell that leaves a side unset doesn't inherit the
			// previous cell's size.
			cell.set(0, 0);
			c.measure(cell);
			width += cell.x + CELL_SPACING;
			height = Math.max(height, cell.y);
		}
		size.set(Math.max(0, width - CELL_SPACING), height);
	}

	void draw(Canvas canvas, Rect bounds) {
		Point cell = new Point();
		Rect target = new Rect();
		int x = bounds.left;
		for (Cell c : m_cells) {
			cell.set(0, 0);
			c.measure(cell);
			// Each cell gets its measured width and the full height of the row.
			target.set(x, bounds.top, x + cell.x, bounds.bottom);
			c.draw(canvas, target);
			x += cell.x + CELL_SPACING;
		}
	}

	/**
	 * A part of a legend row.
	 */
	public abstract static class Cell {
		protected abstract void draw(Canvas canvas, Rect targetRect);

		protected abstract void measure(Point size);
	}

	static class TextCell extends Cell {
		private final ChartLegendItem m_item;
		private final String m_text;

		TextCell(ChartLegendItem item, String text) {
			m_item = item;
			// A null text is kept as an empty string so measure and draw always have text.
			m_text = text == null ? "" : text;
		}

		@Override
		protected void draw(Canvas canvas, Rect targetRect) {
			TextPaint paint = paint();
			// Shifting the baseline by half of ascent plus descent centres the text on the row's
			// middle.
			float baseline = targetRect.centerY() - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(m_text, targetRect.left, baseline, paint);
		}

		@Override
		protected void measure(Point size) {
			TextPaint paint = paint();
			size.set((int) Math.ceil(paint.measureText(m_text)), (int) Math.ceil(paint.getFontSpacing()));
		}

		private TextPaint paint() {
			// Until setLegend is called, a fresh default paint is built on every call.
			return m_item.m_legend != null ? m_item.m_legend.getTextPaint() : ChartLegend.defaultPaint();
		}
	}
}
