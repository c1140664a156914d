package com.soldario.aiCharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalbemex.android.mbank.R;
import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.license.LicenseValidationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A ChartView inflated as the fluctuation screen inflates it, with no licence: the licence message, no chart. */
@RunWith(RobolectricTestRunner.class)
public class ChartViewLicenceTest {

	@Test
	public void withoutALicenceTheViewHasNoChartAndShowsTheLicenceMessage() {
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		View body = LayoutInflater.from(a).inflate(R.layout.fluctuateactivity, null);
		a.setContentView(body);
		ChartView chart = (ChartView) body.findViewById(R.id.chartView);
		// Without a licence, the view builds neither a chart nor areas.
		assertNull(chart.getChart());
		assertNull(chart.getAreas());
		// the device's part: the window becomes visible (Robolectric leaves its windows' visibility GONE)
		a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		assertEquals("License is not valid.", ShadowToast.getTextOfLatestToast());
		try {
			new ChartEngine();
			// AssertionError is not a LicenseValidationException, so it escapes the catch and
			// fails the test.
			throw new AssertionError("an engine was built without a licence");
		} catch (LicenseValidationException e) {
			assertEquals("License is not valid.", e.getMessage());
		}
	}
}
