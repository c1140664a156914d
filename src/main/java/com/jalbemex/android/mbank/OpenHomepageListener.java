/*
 * Dialog button handler that opens a fixed web address through an ACTION_VIEW intent, leaving the
 * choice of app to the system.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenHomepageListener implements DialogInterface.OnClickListener {
	private SubMenuListView list;
	
	OpenHomepageListener(SubMenuListView subMenuListView) {
		this.list = subMenuListView;
	}
	
	@Override
	public final void onClick(DialogInterface dlg, int btnID) {
		Intent actIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.bank.example"));
		
		list.startActivity(actIntent);
	}
}
