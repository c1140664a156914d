/*
 * Opens SiteMapView from the config screen for a result and slides it in from below.
 * ServiceCodes.codeDeposit serves both as the view extra and as the request code.
 */
package com.jalbemex.android.mbank;

import android.content.Intent;
import android.view.View;

import com.jalbemex.android.mbank.common.ServiceCodes;

/**
 * AppConfigView site map
 */

final class SiteMapClickListener implements View.OnClickListener {
	private AppConfigView view;

	SiteMapClickListener(AppConfigView view) {
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(view, SiteMapView.class);
		intent.putExtra("com.jalbemex.android.mbank.view", ServiceCodes.codeDeposit);
		view.startActivityForResult(intent, ServiceCodes.codeDeposit);
		// This must follow startActivityForResult so the animation applies to that transition.
		view.overridePendingTransition(R.anim.slide_from_down, R.anim.hold);
	}
}
