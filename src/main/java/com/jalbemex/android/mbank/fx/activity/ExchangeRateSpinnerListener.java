/*
 * Passes the selected preferential rate to the calculator as a bare number.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;
import android.widget.AdapterView;

final class ExchangeRateSpinnerListener implements AdapterView.OnItemSelectedListener {

	ExchangeRateSpinnerListener(ExchangeCalculatorActivity activity)
	{
		this.activity = activity;
	}
	
	private ExchangeCalculatorActivity activity;

	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{
		// Removes every "%" and then trims, so "50 %" becomes "50".
		activity.setPreferentialRate( parent.getSelectedItem().toString().replace("%", "").trim() );
	}
	
	public void onNothingSelected(AdapterView<?> parent)
	{

	}

}
