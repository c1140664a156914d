/*
 * Opens one of two calculator detail dialogs from the tab text views after clearing the dialog
 * flag and hiding the keyboard.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;

import com.jalbemex.android.mbank.R;

final class ExchangeTabClickListener implements View.OnClickListener {
	
	ExchangeTabClickListener(ExchangeCalculatorActivity activity)
	{
		this.activity = activity;
	}
	
	private ExchangeCalculatorActivity activity;
	
	public void onClick(View v)
	{
		activity.dialogPending = false;		
		activity.inputMethodManager.hideSoftInputFromWindow(activity.amountEdit.getWindowToken(), 0);
		
		// The detail view opens dialog 0 and the transfer detail view opens dialog 1; any other id
		// only hides the keyboard.
		switch (v.getId()) {
		case R.id.calculator_detaliview_textview:
			activity.showDialog(0);
			break;
		case  R.id.calculator_transferdetaliview_textview:
			activity.showDialog(1);
			break;
		}
	}

}
