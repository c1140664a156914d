/*
 * Positive-button handler of the reset-menu dialog. It writes a fixed default list of favorite
 * menu ids into the app's private preferences and flags the menu for rebuilding.
 */
package com.jalbemex.android.mbank;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * MyMenu Config RESET button press
 */

final class ResetFavoritesListener implements DialogInterface.OnClickListener {
	private ResetMenuClickListener owner;

	ResetFavoritesListener(ResetMenuClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = owner.view.getSharedPreferences("KEBMbank", Context.MODE_PRIVATE).edit();
		editor.putString("FavoriteMID", "010000,020000,030000,040000,050000,060000,070000,080000,090000");
		// commit() writes synchronously, so the new list is stored before needRefreshMenu is set.
		editor.commit();
		KEBMBank.needRefreshMenu = true;
	}
}
