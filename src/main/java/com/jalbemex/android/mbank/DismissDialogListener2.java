/*
 * Dialog button handler for the main menu item screen. A click only dismisses the dialog it came
 * from and changes nothing else.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

/**
 * MainActivity
 */

final class DismissDialogListener2 implements DialogInterface.OnClickListener {
	private MainMenuItemClickListener screen;
	
	DismissDialogListener2(MainMenuItemClickListener screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();
	}
}
