/*
 * Sets KEBMBank.exitRequested and returns to KEBMBank with the appfinish extra set to true. This
 * clears the config screen and any other activities stacked above it.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * AppConfigView exit confirmation
 */

final class RestartAppListener2 implements DialogInterface.OnClickListener {
	private AppConfigView view;
	
	RestartAppListener2(AppConfigView view) {
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		KEBMBank.exitRequested = true;

		Intent intent = new Intent(view, KEBMBank.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("com.jalbemex.android.mbank.appfinish", true);
		view.startActivity(intent);
	}
}
