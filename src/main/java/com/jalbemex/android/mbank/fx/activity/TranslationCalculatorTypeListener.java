/*
 * Transfer type spinner handler that sets the radio type, the send target and the currency label
 * on TranslationCalculatorActivity.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;
import android.widget.AdapterView;

final class TranslationCalculatorTypeListener implements AdapterView.OnItemSelectedListener {
	private TranslationCalculatorActivity activity;

	TranslationCalculatorTypeListener(TranslationCalculatorActivity tca) {
		activity = tca;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		int mode = 0;
		// Row 2 clears the target and locks the transfer type spinner; other rows set it to "해외"
		// and reset that spinner to row 0.
		if (position == 2) {
			activity.setSendTarget("");
			activity.transferTypeSpinner.setEnabled(false);
		} else {
			activity.setSendTarget("해외");
			activity.transferTypeSpinner.setSelection(0);
			activity.transferTypeSpinner.setEnabled(true);
		}
		// Rows map to radio types one higher, so row 1 gives "2"; an unknown row gives "0".
		switch (position) {
		case 0:
			mode = 1;
			break;

		case 1:
			mode = 2;
			break;

		case 2:
			mode = 3;
			break;
		}

		activity.setRadioType(Integer.toString(mode));

		if (position == 1) {
			activity.flagCodeView.setText("원");
		} else {
			// pendingDialogId is the last country position stored by
			// TranslationCalculatorCountryListener.
			activity.flagCodeView.setText(activity.flagCodes[activity.pendingDialogId]);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView arg0) {}
}
