/*
 * Spinner callback that gives FlucuateActivity the chosen row's index and its text as the currency
 * code.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;
import android.widget.AdapterView;

final class FlucuateSpinnerListener implements AdapterView.OnItemSelectedListener {
	private FlucuateActivity activity;

	FlucuateSpinnerListener(FlucuateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View v, int position, long id) {
		// flagIndex keeps the row index in step with the currency text set next.
		activity.flagIndex = position;
		activity.setCurrencyCode(parent.getSelectedItem().toString());
	}

	@Override
	public final void onNothingSelected(AdapterView arg0) {}

}
