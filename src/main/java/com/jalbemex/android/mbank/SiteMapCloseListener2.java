/*
 * Closes the site map with a slide-down exit; the transition call comes right after finish so it
 * applies to that close.
 */
package com.jalbemex.android.mbank;

import android.view.View;

final class SiteMapCloseListener2
implements View.OnClickListener {

	private SiteMapView siteMapView;

	SiteMapCloseListener2(SiteMapView siteMap) {
		siteMapView = siteMap;
	}

	@Override
	public final void onClick(View v) {
		siteMapView.finish();
		siteMapView.overridePendingTransition(R.anim.hold, R.anim.slide_to_down);
	}
}
