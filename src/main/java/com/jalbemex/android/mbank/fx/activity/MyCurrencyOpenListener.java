/*
 * Opens MyCurrencyActivity from TodayCurrencyActivity when the bound view is tapped. It uses
 * startActivityForResult with request code 0, so the result returns to the calling activity.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.content.Intent;
import android.view.View;

final class MyCurrencyOpenListener implements View.OnClickListener {

    private TodayCurrencyActivity activity;
    
	MyCurrencyOpenListener( TodayCurrencyActivity activity ) {
		super();
		this.activity = activity;
	}

	public final void onClick( View view ) {
        Intent data = new Intent( this.activity, MyCurrencyActivity.class );
        this.activity.startActivityForResult( data, 0 );
	}

}
