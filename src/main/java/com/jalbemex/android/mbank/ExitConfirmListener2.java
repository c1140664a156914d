/*
 * Same exit sequence as ExitAppListener, started from MyMenuSettingView: set
 * KEBMBank.exitRequested, then relaunch KEBMBank with the app-finish extra.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;
import android.content.Intent;

final class ExitConfirmListener2 implements DialogInterface.OnClickListener {
	private MyMenuSettingView menu;
	
	ExitConfirmListener2(MyMenuSettingView menuSettingView) {
		this.menu = menuSettingView;
	}
	
	@Override
	public final void onClick(DialogInterface dlg, int btnID) {
		// The flag is set before startActivity, so it is already true when KEBMBank handles the
		// incoming intent.
		KEBMBank.exitRequested = true;
		Intent actIntent = new Intent(menu, KEBMBank.class);
		actIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		actIntent.putExtra("com.jalbemex.android.mbank.appfinish", true);
		
		menu.startActivity(actIntent);
	}
}
