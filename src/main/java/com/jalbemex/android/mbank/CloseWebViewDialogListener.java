/*
 * On a dialog button press, finishes the web page activity reached through the client's host,
 * without dismissing the dialog first.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

final class CloseWebViewDialogListener
implements DialogInterface.OnClickListener {

	private WebErrorViewClient viewClient;

	CloseWebViewDialogListener(WebErrorViewClient client) {
		viewClient = client;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		viewClient.host.webPage.finish();
	}
}
