/*
 * Exit handler for the config screen's exit dialog, split by API level. Newer releases set
 * KEBMBank.exitRequested and finish the settings screen. Older ones shut down the shared proxy
 * client, send a stop intent to an external service and restart this package, in that order.
 */
package com.jalbemex.android.mbank;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * AppConfigView EXIT
 */

final class MainExitListener implements DialogInterface.OnClickListener {
	private ExitDialogClickListener screen;
	
	MainExitListener(ExitDialogClickListener screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		// On API 8 and later only the flag and finish() are used.
		if (Build.VERSION.SDK_INT > 7) {
			KEBMBank.exitRequested = true;
			screen.settingView.finish();
		}
		else {
		    if (KEBMBank.proxyClient != null) {
				try {
					KEBMBank.proxyClient.shutdown();
				}
				catch (Exception e) {
					Log.w("MainActivity", "SHTTPProxy shutdown error", e);
				}
				// The client is cleared whether or not shutdown threw.
				KEBMBank.proxyClient = null;
			}

			Intent intent = new Intent();
			intent.setAction("com.android.ahnlabv3mobileplus.start");
			intent.putExtra("V3MOBILEPLUS", "V3MOBILEPLUS_STOP");
			intent.putExtra("AHN_SKEY", "AHN_SKEY_PLACEHOLDER");
			screen.settingView.startService(intent);

			ActivityManager am = (ActivityManager) screen.settingView.getSystemService(Context.ACTIVITY_SERVICE);
			// This is the last step, since on older releases it ends this app's processes.
			am.restartPackage(screen.settingView.getPackageName());
		}
	}
}
