/*
 * Ends the app from a dialog button in one of two ways chosen by the platform version. Above API 7
 * it sets the shared exit flag and finishes the hosting view. On API 7 and below it shuts down and
 * clears the shared proxy, sends a stop request to the antivirus service and then restarts the
 * package.
 */
package com.jalbemex.android.mbank;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

final class ExitAppOnClickListener
implements DialogInterface.OnClickListener {

	private SiteMapExitClickListener appHost;

	ExitAppOnClickListener(SiteMapExitClickListener view) {
		appHost = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(Build.VERSION.SDK_INT > 7) {
			KEBMBank.exitRequested = true;
			appHost.view.finish();
		} else {
			if (KEBMBank.proxyClient != null) {
				try {
					KEBMBank.proxyClient.shutdown();
				} catch (Exception e) {
					Log.w("MainActivity", "SHTTPProxy shutdown error", e);
				}
				KEBMBank.proxyClient = null;
			}

			Intent AntiVirusServiceStop = new Intent();
			AntiVirusServiceStop.setAction("com.android.ahnlabv3mobileplus.start");            
			AntiVirusServiceStop.putExtra("V3MOBILEPLUS", "V3MOBILEPLUS_STOP");            
			AntiVirusServiceStop.putExtra("AHN_SKEY", "AHN_SKEY_PLACEHOLDER");            
			appHost.view.startService(AntiVirusServiceStop);

			ActivityManager activityManager =
				(ActivityManager)appHost.view.getSystemService(Context.ACTIVITY_SERVICE);
			// Comes last because restartPackage kills this app's processes on these older
			// versions.
			activityManager.restartPackage(appHost.view.getPackageName());
		}
	}
}
