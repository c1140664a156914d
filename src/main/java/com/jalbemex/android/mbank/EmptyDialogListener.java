/*
 * Dialog button handler with an empty body; clicking still closes the dialog because AlertDialog
 * dismisses itself after a button press.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

final class EmptyDialogListener implements android.content.DialogInterface.OnClickListener {
	private BankExitDialogClickListener parent;
	
	EmptyDialogListener(BankExitDialogClickListener parent) {
		this.parent = parent;
	}
		
	@Override
	public final void onClick(DialogInterface dlg, int btnID) {
		
	}
}
