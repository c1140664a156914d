/*
 * Closes calculator dialog 0 when the view it is attached to is clicked.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;

final class ExchangeDismissDialogListener implements View.OnClickListener {

	ExchangeDismissDialogListener(ExchangeCalculatorActivity activity)
	{
		this.activity = activity;
	}
	
	private ExchangeCalculatorActivity activity;
	
	public void onClick(View v)
	{
		// 다이얼로그 취소
		activity.dismissDialog(0);
	}

}
