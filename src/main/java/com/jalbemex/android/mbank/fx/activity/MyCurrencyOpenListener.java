package com.jalbemex.android.mbank.fx.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens MyCurrencyActivity with request code 0.
 */
final class MyCurrencyOpenListener implements View.OnClickListener {

    private TodayCurrencyActivity activity;
    
	MyCurrencyOpenListener( TodayCurrencyActivity activity_ ) {
		super();
		this.activity = activity_;
	}

	public final void onClick( View view_ ) {
        Intent data = new Intent( this.activity, MyCurrencyActivity.class );
        this.activity.startActivityForResult( data, 0 );
	}

}
