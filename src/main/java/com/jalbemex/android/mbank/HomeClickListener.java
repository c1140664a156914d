/*
 * Returns from the config screen to the existing KEBMBank activity. It clears the activities
 * stacked above it rather than starting another copy.
 */
package com.jalbemex.android.mbank;

import android.content.Intent;
import android.view.View;

/**
 * MyMenu Home
 */

final class HomeClickListener implements View.OnClickListener {
	private AppConfigView view;

	HomeClickListener(AppConfigView view) {
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(view, KEBMBank.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		view.startActivity(intent);
	}
}
