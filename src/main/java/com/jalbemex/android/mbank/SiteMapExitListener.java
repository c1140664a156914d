package com.jalbemex.android.mbank;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

/**
 * SiteMapView
 */

final class SiteMapExitListener implements DialogInterface.OnClickListener {
	private SiteMapChildClickListener screen;
	
	SiteMapExitListener(SiteMapChildClickListener screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		// Same teardown order as the sub menu exit: start the finder app, wait, shut down the proxy,
		// stop V3, kill the package.
		SiteMapView.launchMFinder(screen.siteMapView);

		try {
			Thread.sleep (500);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}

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
		// Sends the stop request while the process is still alive.
		intent.setAction("com.android.ahnlabv3mobileplus.start");
		intent.putExtra("V3MOBILEPLUS", "V3MOBILEPLUS_STOP");
		intent.putExtra("AHN_SKEY", "AHN_SKEY_PLACEHOLDER");
		screen.siteMapView.startService(intent);

		// Above API 7 restartPackage only stops background processes, so the exit flag and
		// finish() end the screens.
		KEBMBank.exitRequested = true;
		screen.siteMapView.finish();

		ActivityManager am = (ActivityManager) screen.siteMapView.getSystemService(Context.ACTIVITY_SERVICE);
		// Kills this app's processes on API 7 and below, so this must stay last.
		am.restartPackage(screen.siteMapView.getPackageName());
	}
}
