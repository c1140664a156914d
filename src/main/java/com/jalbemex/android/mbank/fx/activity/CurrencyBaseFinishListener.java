/*
 * Handles a dialog button for a CurrencyBase activity: it closes the dialog and then finishes the
 * activity that owns it.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.content.DialogInterface;

final class CurrencyBaseFinishListener implements DialogInterface.OnClickListener {
	private CurrencyBase activity;
    
	CurrencyBaseFinishListener( CurrencyBase activity ) {
		super();
		this.activity = activity;
	}

	public final void onClick( DialogInterface dlg, int which ) {
        // The dialog is dismissed before finish so that it does not outlive its activity's window.
        dlg.dismiss();
        this.activity.finish();
	}

}
