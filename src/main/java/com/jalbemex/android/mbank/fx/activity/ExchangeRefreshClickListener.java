/*
 * Refresh button that clears the pending-dialog flag, hides the keyboard and starts a new request
 * through the activity's buildRequest.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;

final class ExchangeRefreshClickListener implements View.OnClickListener {

	ExchangeRefreshClickListener(ExchangeCalculatorActivity activity)
	{
		this.activity = activity;
	}
	
	private ExchangeCalculatorActivity activity;
	
	public void onClick(View v)
	{
		activity.dialogPending = false;
		activity.inputMethodManager.hideSoftInputFromWindow(activity.amountEdit.getWindowToken(), 0);	
		activity.buildRequest();
	}

}
