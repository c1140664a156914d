/*
 * Dismisses the confirmation dialog, then starts an IntroFinishTask with the intro's hostUrl as
 * its only argument.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

final class AppIntroConfirmListener
implements DialogInterface.OnClickListener {

	private AppIntro appIntro;

	AppIntroConfirmListener(AppIntro intro) {
		appIntro = intro;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		new IntroFinishTask(appIntro).execute(new String[]{appIntro.hostUrl});
	}
}
