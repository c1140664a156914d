/*
 * Reloads the average-rate data when the view is clicked, by discarding the old rateData and
 * starting a fresh AverageLoadTask.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;

final class AverageLoadClickListener implements View.OnClickListener {

	AverageLoadClickListener(AverageActivity activity)
	{
		this.activity = activity;
	}
	
	private AverageActivity activity;
	
	public void onClick(View v)
	{
		activity.rateData = null;
		new AverageLoadTask(activity).execute(new String[] { "START" });	
	}

}
