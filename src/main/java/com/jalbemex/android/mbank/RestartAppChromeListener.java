/*
 * Sets the shared exit flag, then brings the main activity to the top with CLEAR_TOP, SINGLE_TOP
 * and an appfinish extra of true, starting it from the web page reached through the chrome
 * client's host.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;
import android.content.Intent;

final class RestartAppChromeListener
implements DialogInterface.OnClickListener {

	private ModuleCheckChromeClient chromeClient;

	RestartAppChromeListener(ModuleCheckChromeClient client) {
		chromeClient = client;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		KEBMBank.exitRequested = true;
		Intent intent =	new Intent(chromeClient.host.webPage, KEBMBank.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("com.jalbemex.android.mbank.appfinish", true);
		chromeClient.host.webPage.startActivity(intent);
	}
}
