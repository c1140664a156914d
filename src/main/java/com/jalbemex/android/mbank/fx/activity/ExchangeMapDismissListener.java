/*
 * Handles a dialog button for an ExchangeMapViewBase activity: it only closes the dialog, and the
 * activity is left untouched.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.content.DialogInterface;

final class ExchangeMapDismissListener implements DialogInterface.OnClickListener {
	private ExchangeMapViewBase activity;
    
	ExchangeMapDismissListener( ExchangeMapViewBase activity ) {
		super();
		this.activity = activity;
	}

	public final void onClick( DialogInterface dlg, int which ) {
        dlg.dismiss();
	}

}
