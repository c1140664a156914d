package com.jalbemex.android.mbank;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

/**
 * Full app shutdown: marks exit, stops the proxy, asks the antivirus service to stop, then
 * restarts the package.
 */
final class ExitAppDialogListener
implements DialogInterface.OnClickListener {

	private SubMenuChildClickListener appHost;

	ExitAppDialogListener(SubMenuChildClickListener listener) {
		appHost = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SubMenuListView.launchMFinder(appHost.list);

		try {
			// Gives the finder launch half a second before teardown begins; an
			// interrupt only logs and carries on.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (KEBMBank.proxyClient != null) {
			try {
				KEBMBank.proxyClient.shutdown();
			} catch (Exception e) {
				Log.w("MainActivity", "SHTTPProxy shutdown error", e);
			}
			// Cleared even when shutdown throws, so later checks never reuse a failed client.
			KEBMBank.proxyClient = null;
		}

		Intent AntiVirusServiceStop = new Intent();
		AntiVirusServiceStop.setAction("com.android.ahnlabv3mobileplus.start");			
		AntiVirusServiceStop.putExtra("V3MOBILEPLUS", "V3MOBILEPLUS_STOP");			
		AntiVirusServiceStop.putExtra("AHN_SKEY", "AHN_SKEY_PLACEHOLDER");			
		appHost.list.startService(AntiVirusServiceStop);

		// Above API 7 restartPackage only stops background processes, so the exit flag and
		// finish() end the screens, as the other exit listeners do.
		KEBMBank.exitRequested = true;
		appHost.list.finish();

		ActivityManager activityManager =
			(ActivityManager)appHost.list.getSystemService(Context.ACTIVITY_SERVICE);
		// restartPackage kills this app's processes on API 7 and below, so it has to come last.
		activityManager.restartPackage(appHost.list.getPackageName());
	}
}
