package com.soldario.aiCharts.Base;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ticks of a date axis, as the axis draws them from the scale's iterator. */
@RunWith(RobolectricTestRunner.class)
public class ChartAxisScaleTest {

	private static ChartAxisScale dateScale(long min, long max) {
		ChartAxis axis = new ChartAxis(ChartAxis.Position.Bottom);
		ChartAxisScale scale = axis.getScale();
		// With no margin, the range stays exactly [min, max].
		scale.setMargin(ChartAxisScale.MARGIN_NONE);
		axis.setValueType(ChartAxis.c_dateValues);
		scale.setRange(min, max);
		return scale;
	}

	private static int ticks(ChartAxisScale scale) {
		ChartAxisScale.IntervalIterator it = scale.createIterator();
		// The start counts as a tick before next() is called.
		int n = 1;
		// The cap of 1000 makes an iterator that never ends fail the test instead of hanging it.
		while (it.next() && n < 1000)
			n++;
		return n;
	}

	/** One rate (a range of one instant) gives one tick, not an iterator that never moves. */
	@Test
	public void singleInstantGivesOneTick() {
		long t = new Calendar.Builder().setDate(2024, Calendar.MARCH, 5).setTimeOfDay(15, 30, 0).build().getTimeInMillis();
		assertEquals(1, ticks(dateScale(t, t)));
	}
}
