/*
 * Handler for the exit-service dialog shown over the web page screen. Its onClick does nothing, so
 * the dialog closes and no state changes.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

/**
 * MyServiceExit cancel button press
 */

final class EmptyDialogListener22 implements DialogInterface.OnClickListener {
	private ExitServiceDialogListener screen;
	
	EmptyDialogListener22(ExitServiceDialogListener screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
	}
}
