/*
 * Start button handler that sets firstLoad on FlucuateActivity and runs a new FlucuateLoadTask
 * with the "START" argument.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;

final class FlucuateStartClickListener implements View.OnClickListener {
	private FlucuateActivity activity;

	FlucuateStartClickListener(FlucuateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.firstLoad = true;
		(new FlucuateLoadTask(activity)).execute(new String[] { "START" });

	}

}
