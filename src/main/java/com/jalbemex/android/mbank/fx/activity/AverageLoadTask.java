/*
 * Loads AverageActivity's rate table in the background. onPreExecute clears rateData, sets the
 * activity's ID and PW and shows a blocking spinner. doInBackground fetches on a worker thread,
 * then onPostExecute renders the data or onCancelled shows the error dialog. The task keeps no
 * result of its own, because data passes only through the activity's rateData and getResult.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.fx.rate.TradingTable;

final class AverageLoadTask extends AsyncTask {
	private AverageActivity activity;

    private ProgressDialog progressDialog;

    AverageLoadTask( AverageActivity activity ) {
        this.progressDialog = new ProgressDialog( activity );
        this.activity = activity;
    }

	/**
	 * params must be a String[] whose first element is the command. Only "START" calls fetchData;
	 * any other value goes straight to onPostExecute with nothing fetched.
	 */
	protected final Object doInBackground( Object[] params ) {
	    String[] args = (String[])params;

        if( this.activity.isNetworkAvailable() ) {
            if( args[0].equals("START") ) {
                if( this.activity.fetchData() ) {

                } else {
                    Log.d( "AverageActivity", "CurrcncyRun() err" );
                    // Cancelling makes the framework run onCancelled instead of onPostExecute, so
                    // the error dialog appears in place of rendering.
                    this.cancel( false );
                }
            }
        } else {
            // The message id is set before cancelling so that it is already in place when
            // onCancelled shows the error dialog.
            this.activity.setErrorMessageId( R.string.err_messg_04 );
            this.cancel( false );
        }
		return null;
	}

    protected final void onPostExecute( Object result ) {
        // rateData is filled from getResult only if it is still null. A null table or an empty
        // item list is treated as a failure.
        if ( this.activity.rateData == null)
            this.activity.rateData = (TradingTable) this.activity.getResult();
        if (this.activity.rateData == null || this.activity.rateData.getItems().isEmpty() ) {
            this.activity.setErrorMessageId(R.string.err_messg_01);
            Log.d( "AverageActivity", " onPostExecute() 에러" );
            this.progressDialog.dismiss();
            this.activity.showErrorDialog();
        } else {
            this.activity.renderRateView();
            this.progressDialog.dismiss();
        }
    }

    protected final void onPreExecute() {
        this.activity.rateData = null;

        Intent data = this.activity.getIntent();
        if( data != null ) {
            String hostStr = data.getStringExtra("com.jalbemex.android.mbank.host");
            if( hostStr != null && hostStr.length() != 0 )
                this.activity.setID( hostStr );
        }

        // PW always comes from the second entry of depthIds, whatever the intent carries.
        this.activity.setPW(
                this.activity.depthIds[1]
        );
        this.progressDialog.setMessage("Loading. Please wait...");
        this.progressDialog.setIndeterminate( true );
        this.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        // The dialog is not cancelable, so the user cannot back out while the fetch runs; only
        // onPostExecute or onCancelled dismisses it.
        this.progressDialog.setCancelable( false );
        this.progressDialog.show();
	}

    protected final void onCancelled() {
        this.progressDialog.dismiss();
        this.activity.showErrorDialog();
    }

}
