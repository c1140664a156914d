/*
 * Handles the negative button of the exit dialog opened by a MyCurrencyMenuListener; clicking does
 * nothing further, and the dialog closes itself.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.content.DialogInterface;

final class ExitDialogCancelListener implements DialogInterface.OnClickListener {
	private MyCurrencyMenuListener owner;

	ExitDialogCancelListener(MyCurrencyMenuListener owner) {
		super();
		this.owner = owner;
		
	}

	public final void onClick(DialogInterface dialog, int which) {
		
	}

}
