/*
 * Sets the amount unit from the unit spinner and updates the unit label to match.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;
import android.widget.AdapterView;

final class ExchangeUnitSpinnerListener implements AdapterView.OnItemSelectedListener {

	ExchangeUnitSpinnerListener(ExchangeCalculatorActivity activity)
	{
		this.activity = activity;
	}
	
	private ExchangeCalculatorActivity activity;

	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{
	    // The position becomes the amount as a string, so position 1 gives "1", which the currency
	    // spinner checks.
	    activity.setAmount(Integer.toString(position));
	    if(position == 1){
	    	// Position 1 shows "원"; every other position shows the code of the selected currency.
	    	activity.flagCodeView.setText("원");
		}

		else{
			activity.flagCodeView.setText(activity.flagCodes[activity.index]);
		}	
	}
	
	public void onNothingSelected(AdapterView<?> parent)
	{
	
	}

}
