/*
 * Dialog button handler that dismisses the dialog it is attached to, whichever button id fired it.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.content.DialogInterface;

final class CalculatorDialogDismissListener implements DialogInterface.OnClickListener {
	private CalculatorBase activity;

	CalculatorDialogDismissListener(CalculatorBase activity2) {
		this.activity = activity2;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
