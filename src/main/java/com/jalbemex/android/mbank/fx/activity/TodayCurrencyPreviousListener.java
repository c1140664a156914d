/*
 * Moves TodayCurrencyActivity's selection to the previous country, wrapping around at the start,
 * and shows managed dialog 0 again.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;

final class TodayCurrencyPreviousListener implements View.OnClickListener {
	private TodayCurrencyActivity activity;
    
	TodayCurrencyPreviousListener( TodayCurrencyActivity activity ) {
		super();
		this.activity = activity;
	}

	public final void onClick( View view ) {
		// Wraps from zero to the last index. For example, with 5 countryNames, index 0 becomes 4
		// and index 3 becomes 2.
		if( this.activity.selectedIndex > 0 )
			this.activity.selectedIndex -= 1;
		else
			this.activity.selectedIndex = this.activity.countryNames.length - 1;

		this.activity.showDialog( 0 );
	}

}
