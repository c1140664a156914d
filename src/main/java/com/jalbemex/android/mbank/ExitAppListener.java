/*
 * Dialog button handler that asks the app to quit: it sets the shared KEBMBank.exitRequested flag,
 * then brings KEBMBank forward with an app-finish extra.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;
import android.content.Intent;

final class ExitAppListener implements DialogInterface.OnClickListener {
	private SubMenuListView list;
	
	ExitAppListener(SubMenuListView subMenuListView) {
		this.list = subMenuListView;
	}
	
	@Override
	public final void onClick(DialogInterface dlg, int btnID) {
		KEBMBank.exitRequested = true;
		Intent actIntent = new Intent(list, KEBMBank.class);
		// CLEAR_TOP finishes activities stacked above an existing KEBMBank instance; SINGLE_TOP
		// hands this intent to that instance instead of creating one.
		actIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		actIntent.putExtra("com.jalbemex.android.mbank.appfinish", true);
		
		list.startActivity(actIntent);
	}
}
