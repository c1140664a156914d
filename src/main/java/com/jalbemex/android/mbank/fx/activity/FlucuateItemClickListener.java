/*
 * Handles a tap on a list row of FlucuateActivity by flipping its listFlipper between two pages
 * with slide animations, choosing the direction from the activity's listPosition.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;
import android.widget.AdapterView;

final class FlucuateItemClickListener
	implements AdapterView.OnItemClickListener
{
	FlucuateItemClickListener(FlucuateActivity activity)
	{
		this.activity = activity;
	}
	
	private FlucuateActivity activity;
	
	public final void onItemClick(AdapterView parent, View v, int position, long id)
	{    
		// The chart is redrawn only on the first tap; clearing firstLoad makes later taps just
		// flip.
		if (this.activity.firstLoad)
		{
			this.activity.redrawChart();
		}
		this.activity.firstLoad = false;
		// Position 0 slides forward and 1 slides back; any other value leaves the flipper as it
		// is.
		if (this.activity.listPosition == 0)
		{
			this.activity.listFlipper.setOutAnimation(this.activity.slideToLeftSet);
			this.activity.listFlipper.setInAnimation(this.activity.slideFromRightSet);
			this.activity.listFlipper.showNext();
		}
		else if (this.activity.listPosition == 1)
		{
			this.activity.listFlipper.setOutAnimation(this.activity.slideToRightSet);
			this.activity.listFlipper.setInAnimation(this.activity.slideFromLeftSet);
			this.activity.listFlipper.showPrevious();
		}
	}
}
