/*
 * Returns to the main activity; CLEAR_TOP plus SINGLE_TOP finish the screens above an existing
 * instance and reuse it rather than create a new one.
 */
package com.jalbemex.android.mbank;

import android.content.Intent;
import android.view.View;

final class GoMainListener
implements View.OnClickListener {

	private WebPageView webPage;

	GoMainListener(WebPageView view) {
		webPage = view;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(webPage, KEBMBank.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		webPage.startActivity(intent);
	}
}
