/*
 * Reacts to spinner selection in FlucuateActivity by storing the chosen position in dateIndex and
 * passing the selected item's text to setToDate.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;
import android.widget.AdapterView;

final class FlucuateItemSelectedListener implements AdapterView.OnItemSelectedListener {
	private FlucuateActivity activity;
    
	FlucuateItemSelectedListener( FlucuateActivity activity ) {
		super();
		this.activity = activity;
	}

	public final void onItemSelected( AdapterView parent, View vew, int position, long id ) {
		// The index and the date text are stored together so they stay in step. When nothing is
		// selected, the previous values are kept.
		this.activity.dateIndex = position;
		this.activity.setToDate( parent.getSelectedItem().toString() );
	}

	public final void onNothingSelected( AdapterView parent ) {

	}

}
