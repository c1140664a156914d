/*
 * Responds to a tap on a currency row in TodayCurrencyActivity. It stores the tapped position in
 * selectedIndex, then asks the activity to show managed dialog 0.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;
import android.widget.AdapterView;

final class TodayCurrencyItemClickListener implements AdapterView.OnItemClickListener {
	private TodayCurrencyActivity activity;
    
	TodayCurrencyItemClickListener( TodayCurrencyActivity activity ) {
		super();
		this.activity = activity;
	}

	public final void onItemClick( AdapterView parent, View view, int position, long id ) {
		// The index must be stored before showDialog so that it is already current when the dialog
		// is shown.
		this.activity.selectedIndex = position;
		this.activity.showDialog( 0 );

	}

}
