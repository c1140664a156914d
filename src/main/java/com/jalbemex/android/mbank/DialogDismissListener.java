/*
 * Closes the dialog whose button was pressed, whichever button the listener is attached to, and
 * takes no other action.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

/**
 * 설정화면 종료 처리.
 *
 */
final class DialogDismissListener implements DialogInterface.OnClickListener {

	private MyMenuSettingView settingView;

	DialogDismissListener(MyMenuSettingView view) {
		settingView = view;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
	}
}
