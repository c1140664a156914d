/*
 * Turns the period spinner position into a code string for the calculator.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;
import android.widget.AdapterView;

final class ExchangePeriodSpinnerListener implements AdapterView.OnItemSelectedListener {

	ExchangePeriodSpinnerListener(ExchangeCalculatorActivity activity)
	{
		this.activity = activity;
	}
	
	private ExchangeCalculatorActivity activity;

	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{		
		int result;
		
		result = 0;
		// Position 0 maps to 2, position 1 to 7 and position 2 to 10; any other position leaves 0,
		// so position 1 sends "7".
		switch(position)
		{
		case 0:
			result = 2;
		break;
		case 1:
			result = 7;
		break;
		case 2:
			result = 10;
		break;
		}

		activity.setCurrencyKind( Integer.toString(result) );
		
	}
	
	public void onNothingSelected(AdapterView<?> parent)
	{

	}

}
