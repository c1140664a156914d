/*
 * Dialog button handler whose onClick is empty, so pressing the button triggers no app action of
 * its own.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

final class NoOpCoDialogListener
implements DialogInterface.OnClickListener
 {

	private SiteMapExitClickListener appHost;

	NoOpCoDialogListener(SiteMapExitClickListener view) {
		appHost = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// no op
	}
}
