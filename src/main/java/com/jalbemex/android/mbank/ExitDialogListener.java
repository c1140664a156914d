/*
 * Exit handler for the bank exit dialog. It shuts down the shared proxy client, logging any
 * failure, and then finishes the bank activity.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;
import android.util.Log;

/**
 * AppConfigView EXIT
 */

final class ExitDialogListener implements DialogInterface.OnClickListener {
	private BankExitDialogClickListener screen;
	
	ExitDialogListener(BankExitDialogClickListener screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		if (KEBMBank.proxyClient != null) {
		    try {
		    	KEBMBank.proxyClient.shutdown();
		    }
		    catch (Exception e) {
		    	Log.w("MainActivity", "SHTTPProxy shutdown error", e);
		    }
		    // The client is nulled after either shutdown outcome, so other exit paths skip it.
		    KEBMBank.proxyClient = null;
		}
		screen.bank.finish();
	}
}
