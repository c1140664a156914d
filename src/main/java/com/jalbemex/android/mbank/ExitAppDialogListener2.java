/*
 * Ends the app from the service-exit dialog, with a method that depends on the API level. On API 8
 * and later it sets the shared KEBMBank.exitRequested flag and finishes the list screen. On older
 * releases it shuts down the shared proxy client, sends a stop intent and restarts the package.
 */
package com.jalbemex.android.mbank;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * MyServiceExit Positive
 */

final class ExitAppDialogListener2 implements DialogInterface.OnClickListener {
	private ServiceExitDialogListener screen;
	
	ExitAppDialogListener2(ServiceExitDialogListener screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		// SDK_INT above 7 means API 8 or later.
		if (Build.VERSION.SDK_INT > 7) {
			KEBMBank.exitRequested = true;
			screen.list.finish();
		}
		else {
		    if (KEBMBank.proxyClient != null) {
				try {
					KEBMBank.proxyClient.shutdown();
				}
				catch (Exception e) {
					Log.w("MainActivity", "SHTTPProxy shutdown error", e);
				}
				// The client is cleared even if shutdown threw, so later exit paths skip it.
				KEBMBank.proxyClient = null;
			}
			Intent intent = new Intent();
			intent.setAction("com.android.ahnlabv3mobileplus.start");
			intent.putExtra("V3MOBILEPLUS", "V3MOBILEPLUS_STOP");
			intent.putExtra("AHN_SKEY", "AHN_SKEY_PLACEHOLDER");
			screen.list.startService(intent);

			ActivityManager am = (ActivityManager) screen.list.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(screen.list.getPackageName());
		}
	}
}
