/*
 * Closes TranslationCalculatorActivity's managed dialog with id 1 when the bound view is tapped.
 * The platform throws if that dialog was never shown through showDialog.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;

final class TranslationCalculatorDismissListener implements View.OnClickListener {
	private TranslationCalculatorActivity activity;
    
	TranslationCalculatorDismissListener( TranslationCalculatorActivity activity ) {
		super();
		this.activity = activity;
	}

	public final void onClick( View view ) {
        this.activity.dismissDialog( 1 );
	}

}
