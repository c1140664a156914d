/*
 * Shows a confirmation dialog over the config screen. The positive button restores default
 * favorites through ResetFavoritesListener, and the negative button runs the empty
 * CancelResetListener.
 */
package com.jalbemex.android.mbank;

import android.app.AlertDialog;
import android.view.View;

/**
 * MyMenu Config
 */

final class ResetMenuClickListener implements View.OnClickListener {
	/**
	 * ResetFavoritesListener reads this field to open the preferences.
	 */
	final AppConfigView view;

	ResetMenuClickListener(AppConfigView view) {
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(view);
    	builder.setTitle("MY \uba54\ub274 \uc124\uc815\uc744 \ucd08\uae30\ud654\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
    	builder.setPositiveButton("\uc608", new ResetFavoritesListener(this));
    	builder.setNegativeButton("\uc544\ub2c8\uc624", new CancelResetListener(this));
    	builder.show();
	}

}
