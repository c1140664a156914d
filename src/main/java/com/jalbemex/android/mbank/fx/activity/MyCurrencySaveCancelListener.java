/*
 * Save and cancel buttons of MyCurrencyActivity: both close the screen, but save first stores the
 * selections.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;

import com.jalbemex.android.mbank.R;

final class MyCurrencySaveCancelListener implements View.OnClickListener {
	private MyCurrencyActivity activity;

	MyCurrencySaveCancelListener(MyCurrencyActivity of) {
		this.activity = of;
	}

	@Override
	public final void onClick(View v) {
		 
		switch (v.getId()) {
		case R.id.exchange_btn_save_imageview:
			// Saving precedes finish so the selections are stored before the activity goes away.
			activity.saveSelections();
			activity.finish();
			break;

		case R.id.exchange_btn_cancle_imageView:
			activity.finish();
			break;
		}
	}
}
