/*
 * Opens the app settings screen when clicked. It is started for a result with the codeLogin
 * request code, so the main activity gets its outcome.
 */
package com.jalbemex.android.mbank;

import android.content.Intent;
import android.view.View;

import com.jalbemex.android.mbank.common.ServiceCodes;

/**
 * 앱 설정 화면 처리 리스너
 */
final class OpenAppConfigListener  implements View.OnClickListener {

	private KEBMBank mainActivity;
	
	OpenAppConfigListener(KEBMBank activity) {
		this.mainActivity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent i = new Intent(mainActivity, AppConfigView.class);
		mainActivity.startActivityForResult(i, ServiceCodes.codeLogin);
	}

}
