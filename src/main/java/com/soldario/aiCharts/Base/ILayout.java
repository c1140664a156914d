package com.soldario.aiCharts.Base;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

/**
 * Places a list of elements inside a rectangle; the rectangle is shrunk by the space they take.
 */
public interface ILayout {
	/**
	 * bounds is shrunk in place, so afterwards the caller holds the space that is left.
	 */
	void layout(List<? extends IElement> elements, Rect bounds);

	/**
	 * An element that can be measured and placed.
	 */
	public interface IElement {
		void layout(Rect bounds);

		/**
		 * inOutSize comes in as the space offered and goes out as the size wanted.
		 */
		void measure(Point inOutSize);
	}
}
