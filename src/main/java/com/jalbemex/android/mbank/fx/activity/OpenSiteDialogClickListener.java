/*
 * Opens a fixed mobile web address with an ACTION_VIEW intent when the dialog button is clicked,
 * whichever button was pressed.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenSiteDialogClickListener
	implements DialogInterface.OnClickListener
{
	private ExchangeMapViewActivity activity;
	
	OpenSiteDialogClickListener(ExchangeMapViewActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		Intent it = new Intent("android.intent.action.VIEW", Uri.parse("http://m.bank.example"));		

		this.activity.startActivity(it);
	}
}
