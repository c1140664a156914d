/*
 * Dialog button handler in the site map child click flow. A click only dismisses the dialog that
 * raised it.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

/**
 * SiteMapView
 */

final class DismissSiteMapListener implements DialogInterface.OnClickListener {
	private SiteMapChildClickListener screen;
	
	DismissSiteMapListener(SiteMapChildClickListener screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();
	}
}
