/*
 * Dialog button handler that finishes the main activity directly, without dismissing the dialog or
 * touching the proxy.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

final class FinishAppDialogListener
implements DialogInterface.OnClickListener {

	private KEBMBank mainBank;

	FinishAppDialogListener(KEBMBank bank) {
		mainBank = bank;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		mainBank.finish();
	}
}
