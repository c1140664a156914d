/*
 * Opens AppConfigView from the web page through startActivityForResult, passing the login code as
 * requestCode so the result arrives under that code.
 */
package com.jalbemex.android.mbank;

import android.content.Intent;
import android.view.View;

import com.jalbemex.android.mbank.common.ServiceCodes;

final class OpenConfigListener
implements View.OnClickListener {

	private WebPageView webPage;

	OpenConfigListener(WebPageView view) {
		webPage = view;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(webPage, AppConfigView.class);
		webPage.startActivityForResult(intent, ServiceCodes.codeLogin);
	}
}
