/*
 * Brings the existing KEBMBank activity to the front from the My Menu settings screen. It closes
 * every activity stacked above KEBMBank.
 */
package com.jalbemex.android.mbank;

import android.content.Intent;
import android.view.View;

/**
 * MyMenuSetting
 */

final class MyMenuHomeClickListener implements View.OnClickListener {
	private MyMenuSettingView view;

	MyMenuHomeClickListener(MyMenuSettingView view) {
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(view, KEBMBank.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		view.startActivity(intent);
	}
}
