/*
 * Empty dialog button handler for the main activity; a press runs no code here.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

final class NoOpMainDialogListener
implements DialogInterface.OnClickListener {

	private KEBMBank mainBank;

	NoOpMainDialogListener(KEBMBank bank) {
		mainBank = bank;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// no op
	}
}
