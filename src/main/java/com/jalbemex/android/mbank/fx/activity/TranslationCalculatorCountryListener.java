/*
 * Country spinner handler for TranslationCalculatorActivity that rejects currencies listed in
 * chinaArray and otherwise copies the chosen code and name to the activity.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalbemex.android.mbank.R;

final class TranslationCalculatorCountryListener implements AdapterView.OnItemSelectedListener {
	private TranslationCalculatorActivity activity;

	TranslationCalculatorCountryListener(TranslationCalculatorActivity tca) {
		activity = tca;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View v, int position, long id) {
		// The raw position is stored even for a rejected currency;
		// TranslationCalculatorTypeListener later reads it to index flagCodes.
		activity.pendingDialogId = position;
		boolean returnVal = false;
		String[] chinaArray = { "INR", "MYR", "PKR", "BDT", "PHP", "CNY", "EGP", "BND", "TWD", "JOD", "ILS", "VND"};
		for (int idx = 0; idx < chinaArray.length; idx++) {
			if (activity.flagCodes[position].equalsIgnoreCase(chinaArray[idx])) {
				returnVal = true;
				break;
			}
		}
		if (returnVal) {
			activity.setErrorMessageId(R.string.err_messg_calculator_03);
			activity.resetInput();
			// Jumping back to row 0 normally fires this handler again for that row.
			parent.setSelection(0);
		} else {
			activity.setCurrencyCodeText(activity.flagCodes[position]);
			activity.setCoinName(parent.getSelectedItem().toString());
			// Radio type "2" shows the fixed "원" label set by TranslationCalculatorTypeListener,
			// so the code text is left alone.
			if (!"2".equals(activity.getRadioType())) {
				activity.flagCodeView.setText(activity.flagCodes[position]);
			}
		}
	}

	@Override
	public final void onNothingSelected(AdapterView arg0) {}
}
