/*
 * Spinner handler that passes the selected transfer target text to
 * TranslationCalculatorActivity.setSendTarget.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;
import android.widget.AdapterView;

final class TranslationCalculatorCurrencyListener implements AdapterView.OnItemSelectedListener {
	private TranslationCalculatorActivity activity;

	TranslationCalculatorCurrencyListener(TranslationCalculatorActivity tca) {
		activity = tca;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View v, int position, long id) {
		// The row's toString text, not its index, is what the activity receives.
		activity.setSendTarget(parent.getSelectedItem().toString());
	}

	@Override
	public final void onNothingSelected(AdapterView arg0) {}
}
