/*
 * Opens a news item in WebPageView, using the clicked view's tag as the service address, with a
 * fixed news title and a title image id of -1.
 */
package com.jalbemex.android.mbank;

import android.content.Intent;
import android.view.View;

final class NewsItemClickListener
implements View.OnClickListener {

	private KEBMBank mainBank;

	NewsItemClickListener(KEBMBank bank) {
		mainBank = bank;
	}

	@Override
	public final void onClick(View v) {
		String url = (String)v.getTag();
		// A null or empty tag ends the click with nothing opened.
		if (url == null || url.length() == 0) {
			return;
		}
		else {
			Intent intent = new Intent(mainBank, WebPageView.class);
			intent.putExtra("com.jalbemex.android.mbank.HostUrl", KEBMBank.baseUrl);
			intent.putExtra("com.jalbemex.android.mbank.ServiceUrl", url);
			intent.putExtra("com.jalbemex.android.mbank.TitleImgID", -1);
			intent.putExtra("com.jalbemex.android.mbank.Title", "새소식");
			mainBank.startActivity(intent);
		}
	}
}
