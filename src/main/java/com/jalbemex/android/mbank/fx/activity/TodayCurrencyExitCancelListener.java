/*
 * Handles the negative button of the exit dialog opened by TodayCurrencyMenuClickListener;
 * clicking does nothing further, and the dialog closes itself.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.content.DialogInterface;

final class TodayCurrencyExitCancelListener implements DialogInterface.OnClickListener {
	private TodayCurrencyMenuClickListener owner;

	TodayCurrencyExitCancelListener(TodayCurrencyMenuClickListener owner) {
		super();
		this.owner = owner;
		
	}

	public final void onClick(DialogInterface dialog, int which) {
		
	}

}
