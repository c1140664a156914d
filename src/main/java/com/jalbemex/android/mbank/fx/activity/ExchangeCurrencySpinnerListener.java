/*
 * Stores the selected currency on the calculator and updates the unit label.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;
import android.widget.AdapterView;

final class ExchangeCurrencySpinnerListener implements AdapterView.OnItemSelectedListener {

	ExchangeCurrencySpinnerListener(ExchangeCalculatorActivity activity)
	{
		this.activity = activity;
	}
	
	private ExchangeCalculatorActivity activity;

	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{
		activity.index = position;
		
		// flagCodes is indexed by the spinner position, so it must list codes in the same order as
		// the spinner items.
		activity.setCurrencyCode( activity.flagCodes[position] );
		activity.setCurrencyName( parent.getSelectedItem().toString() );

		String unit = "1";
				
		// When the unit spinner has set the amount to "1", the label shows "원" and is left as it
		// is.
		if(unit.equals(activity.getAmount()) == false){
			activity.flagCodeView.setText( activity.flagCodes[position] );
		}
	}
	
	public void onNothingSelected(AdapterView<?> parent)
	{

	}

}
