/*
 * Dismisses the dialog before finishing the My menu settings screen, reached through the cancel
 * listener's myMenuSetting field.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

final class MyMenuCloseListener
implements DialogInterface.OnClickListener {

	private MyMenuCancelListener myMenuListener;

	MyMenuCloseListener(MyMenuCancelListener listener) {
		myMenuListener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		myMenuListener.myMenuSetting.finish();
	}
}
