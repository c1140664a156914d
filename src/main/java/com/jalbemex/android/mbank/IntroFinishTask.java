/*
 * doInBackground hands the first string parameter to AppIntro.downloadHostResources on a worker
 * thread. onPostExecute then runs on the UI thread: it stores intro.introShown in the intro's own
 * intent and sets that intent as the result with code ServiceCodes.codeLoan.
 */
package com.jalbemex.android.mbank;

import android.content.Intent;
import android.os.AsyncTask;

import com.jalbemex.android.mbank.common.ServiceCodes;

/**
 * Runs the AppIntro background step, then returns the menu result and closes the intro.
 */

final class IntroFinishTask extends AsyncTask {
	private AppIntro intro;

	IntroFinishTask(AppIntro intro) {
		this.intro = intro;
	}

	@Override
	protected final Object doInBackground(Object[] arg0) {
		// At least one String argument must be passed to execute.
		String[] params = (String[]) arg0;

		AppIntro.downloadHostResources(intro, params[0]);

		return 0L;
	}

	@Override
	protected final void onPostExecute(Object arg0) {
		super.onPostExecute((Long) arg0);
		
		Intent data = intro.getIntent();
		
		data.putExtra("com.jalbemex.android.mbank.menuresult", intro.introShown);
		intro.setResult(ServiceCodes.codeLoan, data);

		intro.finish();
		// This call comes right after finish(), so the intro closes with the hold and
		// expand-and-fade-out animations.
		intro.overridePendingTransition(R.anim.hold, R.anim.expand_and_fade_out);
	}
}
