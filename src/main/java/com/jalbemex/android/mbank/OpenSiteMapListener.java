/*
 * Opens SiteMapView for a result, with the transfer code as both the view extra and the request
 * code. overridePendingTransition only affects the launch just made, so it must follow it.
 */
package com.jalbemex.android.mbank;

import android.content.Intent;
import android.view.View;

import com.jalbemex.android.mbank.common.ServiceCodes;

final class OpenSiteMapListener
implements View.OnClickListener {

	private WebPageView webPage;

	OpenSiteMapListener(WebPageView view) {
		webPage = view;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(webPage, SiteMapView.class);
		intent.putExtra("com.jalbemex.android.mbank.view", ServiceCodes.codeTransfer);
		webPage.startActivityForResult(intent, ServiceCodes.codeTransfer);
		webPage.overridePendingTransition(R.anim.slide_from_down, R.anim.hold);
	}
}
