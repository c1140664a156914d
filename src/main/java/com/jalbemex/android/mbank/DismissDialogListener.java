/*
 * Closes the clicked dialog and does nothing else, so the screen underneath stays as it was.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

final class DismissDialogListener
implements DialogInterface.OnClickListener {

	private MyMenuSaveListener dialogHost;

	DismissDialogListener(MyMenuSaveListener listener) {
		dialogHost = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
