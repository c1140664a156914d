/*
 * Moves the detail dialog to the next currency and wraps from the last index back to the first.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;

final class AverageNextClickListener implements View.OnClickListener {

	AverageNextClickListener(AverageActivity activity)
	{
		this.activity = activity;
	}
	
	private AverageActivity activity;
	
	public void onClick(View v)
	{
		// With 5 currency names, index 3 goes to 4, while index 4 wraps to 0.
		if(activity.itemIndex < activity.currencyNames.length -1)
			activity.itemIndex++;	
		else activity.itemIndex = 0;
		
		activity.showDialog(1);		
	}
}
