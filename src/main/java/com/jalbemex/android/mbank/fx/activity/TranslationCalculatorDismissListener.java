package com.jalbemex.android.mbank.fx.activity;

import android.view.View;

/**
 * Closes the calculator dialog with id 1.
 */
final class TranslationCalculatorDismissListener implements View.OnClickListener {
	private TranslationCalculatorActivity activity;
    
	TranslationCalculatorDismissListener( TranslationCalculatorActivity activity_ ) {
		super();
		this.activity = activity_;
	}

	public final void onClick( View view_ ) {
        this.activity.dismissDialog( 1 );
	}

}
