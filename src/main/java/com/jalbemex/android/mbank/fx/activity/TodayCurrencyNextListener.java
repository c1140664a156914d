/*
 * Moves TodayCurrencyActivity's selection to the next country, wrapping around at the end, and
 * shows managed dialog 0 again.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;

final class TodayCurrencyNextListener implements View.OnClickListener {

	private TodayCurrencyActivity activity;
    
	TodayCurrencyNextListener( TodayCurrencyActivity activity ) {
		super();
		this.activity = activity;
	}

	public final void onClick( View view ) {
		// Wraps from the last index to zero. For example, with 5 countryNames, index 4 becomes 0
		// and index 2 becomes 3.
		if( this.activity.selectedIndex < this.activity.countryNames.length - 1 )
			this.activity.selectedIndex += 1;
		else
			this.activity.selectedIndex = 0;
		
		this.activity.showDialog( 0 );
	}

}
