/*
 * On a click, tells the user in a dialog that the My menu setup was cancelled; its single OK
 * button uses MyMenuCloseListener to close the settings screen.
 */
package com.jalbemex.android.mbank;

import android.app.AlertDialog;
import android.view.View;

final class MyMenuCancelListener
implements View.OnClickListener {

	final MyMenuSettingView myMenuSetting;

	MyMenuCancelListener(MyMenuSettingView siteMap) {
		myMenuSetting = siteMap;
	}

	@Override
	public final void onClick(View v) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(myMenuSetting);

		// My 메뉴설정을 취소하였습니다.
		alertDialog.setTitle("My 메뉴설정을 취소하였습니다.");
		alertDialog.setPositiveButton("확인", new MyMenuCloseListener(this));
		alertDialog.show();
	}
}
