/*
 * Cancel handler for the config exit dialog. Its empty onClick leaves all state as it is and lets
 * the dialog close.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

/**
 * AppConfigView CANCEL
 */

final class MainCancelListener implements DialogInterface.OnClickListener {
	@SuppressWarnings("unused")
	private ExitDialogClickListener screen;
	
	MainCancelListener(ExitDialogClickListener screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
	}
}
