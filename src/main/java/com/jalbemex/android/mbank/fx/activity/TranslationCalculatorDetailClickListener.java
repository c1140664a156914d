/*
 * Click handler for the two detail labels on TranslationCalculatorActivity: one opens dialog 0,
 * the other dialog 1.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;

import com.jalbemex.android.mbank.R;

final class TranslationCalculatorDetailClickListener implements View.OnClickListener {
	private TranslationCalculatorActivity activity;

	TranslationCalculatorDetailClickListener(TranslationCalculatorActivity tca) {
		activity = tca;
	}

	@Override
	public final void onClick(View v) {

		// Clearing showDialogOnUpdate and hiding the keyboard bound to amountEdit happen on any
		// click, even for an unmatched id.
		activity.showDialogOnUpdate = false;
		activity.inputMethodManager.hideSoftInputFromWindow(activity.amountEdit.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.calculator_detaliview_textview:
			activity.showDialog(0);
			break;
		case R.id.calculator_transferdetaliview_textview:
			activity.showDialog(1);
			break;
		}
	}
}
