package com.jalbemex.android.mbank;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

/**
 * SubMenuList
 */

final class SubMenuExitListener implements DialogInterface.OnClickListener {
	private SubMenuGroupClickListener screen;
	
	SubMenuExitListener(SubMenuGroupClickListener screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		// The finder app is started first, then a half-second pause on the UI thread before the proxy
		// shutdown.
		SubMenuListView.launchMFinder(screen.list);
		
		try {
			Thread.sleep(500);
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

		// Asks the V3 service to stop before the package is killed.
		Intent intent = new Intent();
		intent.setAction("com.android.ahnlabv3mobileplus.start");
		intent.putExtra("V3MOBILEPLUS", "V3MOBILEPLUS_STOP");
		intent.putExtra("AHN_SKEY", "AHN_SKEY_PLACEHOLDER");
		screen.list.startService(intent);

		// Above API 7 restartPackage only stops background processes, so the exit flag and
		// finish() end the screens.
		KEBMBank.exitRequested = true;
		screen.list.finish();

		ActivityManager am = (ActivityManager) screen.list.getSystemService(Context.ACTIVITY_SERVICE);
		// Ends this app's processes on API 7 and below; it must stay the last step.
		am.restartPackage(screen.list.getPackageName());
	}
}
