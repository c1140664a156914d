/*
 * Shuts down the shared proxy client if one exists and logs any failure. It clears the static
 * reference before finishing the main activity, so a failed shutdown still leaves it null.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;
import android.util.Log;

final class ShutdownProxyFinishListener
implements DialogInterface.OnClickListener {

	private KEBMBank mainBank;

	ShutdownProxyFinishListener(KEBMBank bank) {
		mainBank = bank;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (KEBMBank.proxyClient != null) {
			try {
				KEBMBank.proxyClient.shutdown();
			} catch (Exception e) {
				Log.w("MainActivity", "SHTTPProxy shutdown error", e);
			}
			KEBMBank.proxyClient = null;
		}
		mainBank.finish();
	}
}
