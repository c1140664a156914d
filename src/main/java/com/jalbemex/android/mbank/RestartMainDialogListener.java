/*
 * Sets the shared exit flag and returns to the main activity with an appfinish extra of true;
 * CLEAR_TOP plus SINGLE_TOP close the web page and any other screens above the existing instance.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;
import android.content.Intent;

final class RestartMainDialogListener
implements DialogInterface.OnClickListener {

	private WebPageView webPage;

	RestartMainDialogListener(WebPageView view) {
		webPage = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		KEBMBank.exitRequested = true;
		Intent intent = new Intent(webPage, KEBMBank.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("com.jalbemex.android.mbank.appfinish", true);
		webPage.startActivity(intent);
	}
}
