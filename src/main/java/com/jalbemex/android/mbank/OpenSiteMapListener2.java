/*
 * Click handler that opens SiteMapView over SubMenuListView with a slide-from-bottom animation.
 */
package com.jalbemex.android.mbank;

import android.content.Intent;
import android.view.View;

final class OpenSiteMapListener2 implements View.OnClickListener {
	private SubMenuListView list;
	
	OpenSiteMapListener2(SubMenuListView subMenuListView) {
		this.list = subMenuListView;
	}
	
	@Override
	public final void onClick(View clicked) {
		Intent actIntent = new Intent(list, SiteMapView.class);
	
		list.startActivity(actIntent);
	
		// Must follow startActivity directly to apply to this transition.
		list.overridePendingTransition(R.anim.slide_from_down, R.anim.hold);
	}
}
