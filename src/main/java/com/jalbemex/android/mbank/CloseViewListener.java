/*
 * Finishes the SubMenuListView it was built with when the attached view is clicked, closing that
 * screen.
 */
package com.jalbemex.android.mbank;

import android.view.View;

final class CloseViewListener implements View.OnClickListener {
	private SubMenuListView list;
	
	CloseViewListener(SubMenuListView subMenuListView) {
		this.list = subMenuListView;
	}
	
	@Override
	public final void onClick(View clicked) {
		list.finish();
	}
}
