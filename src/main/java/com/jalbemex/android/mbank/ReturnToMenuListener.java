/*
 * Goes back to the main activity, clearing the screens above it. When menu data is loaded, it then
 * opens SubMenuListView on top for the last entry's title.
 */
package com.jalbemex.android.mbank;

import android.content.Intent;
import android.view.View;

final class ReturnToMenuListener
implements View.OnClickListener {

	private WebPageView webPage;

	ReturnToMenuListener(WebPageView view) {
		webPage = view;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(webPage, KEBMBank.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		webPage.startActivity(intent);

		// Without menu data only the main screen is shown.
		if (KEBMBank.menuData != null) {
			intent = new Intent(webPage, SubMenuListView.class);
			// Assumes entries is non-empty; an empty list throws here.
			intent.putExtra("com.jalbemex.android.mbank.MID", KEBMBank.menuData.entries.get(KEBMBank.menuData.entries.size() - 1).entry.title);
			webPage.startActivity(intent);
		}
	}
}
