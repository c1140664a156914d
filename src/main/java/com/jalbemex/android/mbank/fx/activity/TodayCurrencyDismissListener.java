/*
 * Click handler that closes the TodayCurrencyActivity dialog shown under id 0.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;

final class TodayCurrencyDismissListener implements View.OnClickListener {

	private TodayCurrencyActivity activity;

	TodayCurrencyDismissListener(TodayCurrencyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.dismissDialog(0);
	}
}
