/*
 * Shows an exit confirmation dialog over the config screen. The positive button runs
 * ExitAppOnClickListener and the negative one runs NoOpCoDialogListener, and both receive this
 * listener.
 */
package com.jalbemex.android.mbank;

import android.app.AlertDialog;
import android.view.View;

/**
 * MyMenu Exit Click
 */

final class SiteMapExitClickListener implements View.OnClickListener {
	/**
	 * The dialog handlers receive this object and reach the config activity through this field.
	 */
	final AppConfigView view;

	SiteMapExitClickListener(AppConfigView view) {
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(view);
    	builder.setTitle("\uc608\uc2dc\uc571 \uc11c\ube44\uc2a4\ub97c \uc885\ub8cc\ud569\ub2c8\ub2e4");
    	builder.setPositiveButton("\ud655\uc778", new ExitAppOnClickListener(this));
    	builder.setNegativeButton("\ucde8\uc18c", new NoOpCoDialogListener(this));
    	builder.show();
	}
}
