/*
 * Dialog button handler, built with an ExchangeMapClickListener, that simply dismisses the dialog
 * it belongs to.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

	DialogDismissListener(ExchangeMapClickListener owner)
	{
		this.owner = owner;
	}
	
	private ExchangeMapClickListener owner;
	
	public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

}
