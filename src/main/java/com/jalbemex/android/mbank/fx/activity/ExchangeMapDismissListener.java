package com.jalbemex.android.mbank.fx.activity;

import android.content.DialogInterface;

/**
 * Button handler that only dismisses the dialog.
 */
final class ExchangeMapDismissListener implements DialogInterface.OnClickListener {
	private ExchangeMapViewBase activity;
    
	ExchangeMapDismissListener( ExchangeMapViewBase activity_ ) {
		super();
		this.activity = activity_;
	}

	public final void onClick( DialogInterface dlg, int which ) {
        dlg.dismiss();
	}

}
