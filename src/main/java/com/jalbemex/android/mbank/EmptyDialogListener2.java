/*
 * Button handler in the service-exit dialog flow. Its onClick body is empty, so pressing it only
 * lets the dialog close.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

/**
 * MyServiceExit
 */

final class EmptyDialogListener2 implements DialogInterface.OnClickListener {
	private ServiceExitDialogListener screen;
	
	EmptyDialogListener2(ServiceExitDialogListener screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
	}
}
