/*
 * Handles the close button of the average-rate screen's detail dialog by dismissing dialog 1 on
 * the activity it was built with.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;

final class AverageDismissDialogListener implements View.OnClickListener {

	AverageDismissDialogListener(AverageActivity activity)
	{
		this.activity = activity;
	}
	
	private AverageActivity activity;
	
	public void onClick(View v)
	{
		// 다이얼로그 취소
		activity.dismissDialog(1);
	}

}
