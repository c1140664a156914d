/*
 * Opens the detail dialog for a tapped currency row by storing the row's position as the
 * activity's current itemIndex.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;
import android.widget.AdapterView;

final class AverageItemClickListener implements AdapterView.OnItemClickListener {

	AverageItemClickListener(AverageActivity activity)
	{
		this.activity = activity;
	}
	
	private AverageActivity activity;
	
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		activity.itemIndex = position;
		// itemIndex is set first, so dialog 1 is built for the tapped row.
		activity.showDialog(1);
	}

}
