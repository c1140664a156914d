/*
 * Loads FlucuateActivity's rate history in the background. onPreExecute clears rateData, sets ID
 * and PW and shows a blocking spinner. doInBackground fetches on a worker thread. onPostExecute
 * then builds the request body from the result, or onCancelled shows the error dialog. Data moves
 * only through the activity's rateData and getResult.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.fx.rate.RateHistory;

final class FlucuateLoadTask extends AsyncTask {
	private FlucuateActivity activity;

    private ProgressDialog progressDialog;

    FlucuateLoadTask( FlucuateActivity activity ) {
        this.progressDialog = new ProgressDialog( activity );
        this.activity = activity;
    }

	/**
	 * params must be a String[]. Only a first element of "START" calls fetchData; anything else
	 * reaches onPostExecute with nothing fetched.
	 */
	protected final Object doInBackground( Object[] params ) {
	    String[] args = (String[])params;

        if( this.activity.isNetworkAvailable() ) {
            if( args[0].equals("START") ) {
                if( this.activity.fetchData() ) {

                } else {
                    Log.d( "FlucuateActivity", "CurrcncyRun() err" );
                    // After cancel, the framework calls onCancelled rather than onPostExecute, so
                    // buildRequestBody is skipped.
                    this.cancel( false );
                }
            }
        } else {
            // The no-network message id is recorded before cancelling so that it is set when
            // onCancelled shows the error dialog.
            this.activity.setErrorMessageId( R.string.err_messg_04 );
            this.cancel( false );
        }
		return null;
	}

    protected final void onPostExecute( Object result ) {
        // getResult is used only if fetching left rateData null. A null history or one with no
        // records counts as a failure.
        if ( this.activity.rateData == null)
            this.activity.rateData = (RateHistory) this.activity.getResult();
        if (this.activity.rateData == null || this.activity.rateData.getRecords().isEmpty() ) {
            this.activity.setErrorMessageId(R.string.err_messg_01);
            Log.d( "FlucuateActivity", " onPostExecute() 에러" );
            this.progressDialog.dismiss();
            this.activity.showErrorDialog();
        } else {
            this.activity.buildRequestBody();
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

        // PW always takes the third entry of depthNames.
        this.activity.setPW(
                this.activity.depthNames[2]
        );
        this.progressDialog.setMessage("Loading. Please wait...");
        this.progressDialog.setIndeterminate( true );
        this.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        // The dialog cannot be cancelled by the user, so it closes only in onPostExecute or
        // onCancelled.
        this.progressDialog.setCancelable( false );
        this.progressDialog.show();
	}

    protected final void onCancelled() {
        this.progressDialog.dismiss();
        this.activity.showErrorDialog();
    }

}
