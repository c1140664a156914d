/*
 * Handles a dialog button for a CurrencyBase activity: closing the dialog is the only effect, and
 * the activity stays open.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.content.DialogInterface;

final class CurrencyBaseDismissListener implements DialogInterface.OnClickListener {
	private CurrencyBase activity;
    
	CurrencyBaseDismissListener( CurrencyBase activity ) {
		super();
		this.activity = activity;
	}

	public final void onClick( DialogInterface dlg, int which ) {
        dlg.dismiss();
	}

}
