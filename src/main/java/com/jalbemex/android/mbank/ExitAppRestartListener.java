/*
 * Confirm handler for the exit-service dialog opened from the web page screen. On API 8 and later
 * it sets KEBMBank.exitRequested and returns to KEBMBank carrying the appfinish extra. On older
 * releases it shuts down the proxy client, sends the stop intent and restarts the package.
 */
package com.jalbemex.android.mbank;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * MyServiceExit confirm button press
 */

final class ExitAppRestartListener implements DialogInterface.OnClickListener {
	private ExitServiceDialogListener screen;
	
	ExitAppRestartListener(ExitServiceDialogListener screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		if (Build.VERSION.SDK_INT > 7) {
			KEBMBank.exitRequested = true;

			Intent intent = new Intent(screen.webPage, KEBMBank.class);
			// CLEAR_TOP together with SINGLE_TOP finishes every activity above an existing
			// KEBMBank. The intent then reaches that same instance through onNewIntent instead of
			// creating a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("com.jalbemex.android.mbank.appfinish", true);
			screen.webPage.startActivity(intent);
		}
		else {
		    if (KEBMBank.proxyClient != null) {
				try {
					KEBMBank.proxyClient.shutdown();
				}
				catch (Exception e) {
					Log.w("MainActivity", "SHTTPProxy shutdown error", e);
				}
				KEBMBank.proxyClient = null;
			}
			Intent intent = new Intent();
			intent.setAction("com.android.ahnlabv3mobileplus.start");
			intent.putExtra("V3MOBILEPLUS", "V3MOBILEPLUS_STOP");
			intent.putExtra("AHN_SKEY", "AHN_SKEY_PLACEHOLDER");
			screen.webPage.startService(intent);

			ActivityManager am = (ActivityManager) screen.webPage.getSystemService(Context.ACTIVITY_SERVICE);
			// This call stays last, because on older releases it ends this app's processes.
			am.restartPackage(screen.webPage.getPackageName());
		}
	}
}
