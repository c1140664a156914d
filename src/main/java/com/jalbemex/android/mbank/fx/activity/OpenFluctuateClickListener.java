/*
 * Opens the fluctuation screen for the currency in the detail dialog and then closes that dialog.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.content.Intent;
import android.view.View;

final class OpenFluctuateClickListener implements View.OnClickListener {

	OpenFluctuateClickListener(AverageActivity activity)
	{
		this.activity = activity;
	}
	
	private AverageActivity activity;
	
	public void onClick(View v)
	{	
		// send flagData and spinnerDate to FlucuateActivity
		Intent fluc = new Intent(activity, FlucuateActivity.class);
		
		// itemIndex must be a valid index into currencyNames, which the item, previous and next
		// listeners maintain.
		fluc.putExtra("FLAGNAME", activity.currencyNames[activity.itemIndex]);
		fluc.putExtra("SPINNERDATE", activity.dateSpinner.getSelectedItem().toString());
		fluc.putExtra("SPINNERDATEVALUE", activity.selectedIndex);
		// The host extra is forwarded as received, so the new screen uses the same service.
		fluc.putExtra("com.jalbemex.android.mbank.host", activity.getIntent().getStringExtra("com.jalbemex.android.mbank.host"));

		
		activity.startActivityForResult(fluc, 0);
        
		// The dialog is dismissed after the launch, so it is gone when the user comes back.
		activity.dismissDialog(1);

	}

}
