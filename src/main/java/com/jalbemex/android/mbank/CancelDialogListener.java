/*
 * Handles the OK button of the dialog that SaveStartViewListener shows after saving; the click
 * takes no action beyond the dialog closing itself.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
	private SaveStartViewListener parent;

	CancelDialogListener(SaveStartViewListener saveStartViewListener) {
		this.parent = saveStartViewListener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int buttonId) {
		
	}
}
