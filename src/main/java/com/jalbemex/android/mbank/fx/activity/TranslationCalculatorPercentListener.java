/*
 * Spinner handler that turns the selected percentage label into a bare number for setSpecialFlag.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;
import android.widget.AdapterView;

final class TranslationCalculatorPercentListener implements AdapterView.OnItemSelectedListener {
	private TranslationCalculatorActivity activity;

	TranslationCalculatorPercentListener(TranslationCalculatorActivity tca) {
		activity = tca;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View arg1, int position, long id) {
		// Every "%" is removed and the ends trimmed, so a label such as "50 %" becomes "50".
		activity.setSpecialFlag(parent.getSelectedItem().toString().replace("%", "").trim());
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {}

}
