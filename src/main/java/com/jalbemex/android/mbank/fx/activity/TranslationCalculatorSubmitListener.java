/*
 * Submit button handler that clears showDialogOnUpdate, hides the keyboard tied to amountEdit and
 * asks TranslationCalculatorActivity to build its request.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;

final class TranslationCalculatorSubmitListener implements View.OnClickListener {
	private TranslationCalculatorActivity activity;

	TranslationCalculatorSubmitListener(TranslationCalculatorActivity tca) {
		activity = tca;
	}

	@Override
	public final void onClick(View arg0) {
		activity.showDialogOnUpdate = false;
		activity.inputMethodManager.hideSoftInputFromWindow(activity.amountEdit.getWindowToken(), 0);
		activity.buildRequest();
	}
}
