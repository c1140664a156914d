package com.jalbemex.android.mbank;

import android.content.Intent;
import android.view.View;

/**
 * MyMenu Home Menu
 */

final class HomeMenuClickListener implements View.OnClickListener {
	private AppConfigView view;

	HomeMenuClickListener(AppConfigView view) {
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(view, KEBMBank.class);
		// Reuses an existing main screen instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		view.startActivity(intent);
		
    	// When menu data exists, the last entry's menu id reopens its submenu on top of the
    	// main screen.
    	if (KEBMBank.menuData != null) {
    		intent = new Intent(view, SubMenuListView.class);
    		// Throws if entries is empty.
    		intent.putExtra("com.jalbemex.android.mbank.MID",
    				KEBMBank.menuData.entries.get(KEBMBank.menuData.entries.size() - 1).entry.title);
    		view.startActivity(intent);
    	}
	}
}
