/*
 * Negative-button handler of the reset-menu dialog. Its onClick is empty, so pressing it just
 * closes the dialog.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

/**
 * MyMenu Config CANCEL
 */

final class CancelResetListener implements DialogInterface.OnClickListener {
	private ResetMenuClickListener owner;

	CancelResetListener(ResetMenuClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
