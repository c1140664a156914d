/*
 * Records which period the date spinner has selected. The position goes to selectedIndex and the
 * item's text goes to setPeriod. Selecting nothing leaves both values unchanged.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.View;
import android.widget.AdapterView;

//spinner 선택 이벤트 
//
final class AverageSpinnerListener implements AdapterView.OnItemSelectedListener {

	AverageSpinnerListener(AverageActivity activity)
	{
		this.activity = activity;
	}
	
	private AverageActivity activity;

	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{
		// selectedIndex is later sent as SPINNERDATEVALUE when the fluctuation screen opens.
		activity.selectedIndex = position;		
		activity.setPeriod( parent.getSelectedItem().toString() );
		
	}
	
	public void onNothingSelected(AdapterView<?> parent)
	{

	}

}
