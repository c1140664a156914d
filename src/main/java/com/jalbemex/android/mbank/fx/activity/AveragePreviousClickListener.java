/*
 * Moves the detail dialog to the previous currency and wraps from the first index to the last.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;

final class AveragePreviousClickListener implements View.OnClickListener {

	AveragePreviousClickListener(AverageActivity activity)
	{
		this.activity = activity;
	}
	
	private AverageActivity activity;
	
	public void onClick(View v)
	{
		// With 5 currency names, index 0 wraps to 4; every other index steps down by one.
		if(activity.itemIndex > 0)
			activity.itemIndex--;
		else activity.itemIndex = activity.currencyNames.length -1;
		
		activity.showDialog(1);		
	}
}
