/*
 * Opens MyMenuSettingView from the config screen as a plain new activity, with no flags or extras,
 * on top of the current stack.
 */
package com.jalbemex.android.mbank;

import android.content.Intent;
import android.view.View;

/**
 * AppConfigView MyMenu Click
 */

final class MyMenuClickListener implements View.OnClickListener {
	private AppConfigView view;

	MyMenuClickListener(AppConfigView view) {
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(this.view, MyMenuSettingView.class);
		view.startActivity(intent);
	}
}
