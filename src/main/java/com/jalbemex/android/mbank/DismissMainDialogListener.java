/*
 * Dialog button handler that dismisses the dialog and leaves the main screen untouched.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

final class DismissMainDialogListener
implements DialogInterface.OnClickListener {

	private KEBMBank mainBank;

	DismissMainDialogListener(KEBMBank bank) {
		mainBank = bank;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
