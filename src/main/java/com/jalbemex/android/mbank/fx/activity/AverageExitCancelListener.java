/*
 * Handles the negative button of the exit dialog opened by an ExchangeMenuClickListener; clicking
 * does nothing further, and the dialog closes itself.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.content.DialogInterface;

final class AverageExitCancelListener implements DialogInterface.OnClickListener {
	private ExchangeMenuClickListener owner;

	AverageExitCancelListener(ExchangeMenuClickListener owner) {
		super();
		this.owner = owner;
		
	}

	public final void onClick(DialogInterface dialog, int which) {
		
	}

}
