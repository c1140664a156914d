/*
 * Loads TodayCurrencyActivity's currency table in the background. rateData is a static on the
 * activity, so every instance shares it. onPreExecute clears it, sets ID and PW and shows a
 * blocking spinner, and doInBackground fetches on a worker thread. onPostExecute then checks the
 * table and every currency code before building the request body. A failed fetch or a missing
 * network leads to onCancelled and the error dialog.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.fx.rate.CurrencyTable;

final class TodayCurrencyLoadTask extends AsyncTask {
	private TodayCurrencyActivity activity;

    private ProgressDialog progressDialog;

    TodayCurrencyLoadTask( TodayCurrencyActivity activity ) {
        this.progressDialog = new ProgressDialog( activity );
        this.activity = activity;
    }

	/**
	 * params must be a String[]. Only a first element of "START" triggers fetchData; other values
	 * go on to onPostExecute with nothing fetched.
	 */
	protected final Object doInBackground( Object[] params ) {
	    String[] args = (String[])params;

        if( this.activity.isNetworkAvailable() ) {
            if( args[0].equals("START") ) {
                if( this.activity.fetchData() ) {

                } else {
                    Log.d( "TodayCurrencyActivity", "CurrcncyRun() err" );
                    // cancel makes the framework call onCancelled instead of onPostExecute.
                    this.cancel( false );
                }
            }
        } else {
            // The message id is set before cancel so that it is in place when onCancelled shows
            // the error dialog.
            this.activity.setErrorMessageId( R.string.err_messg_04 );
            this.cancel( false );
        }
		return null;
	}

    protected final void onPostExecute( Object result ) {
        // The static table is taken from getResult only if the fetch left it null. A null table or
        // an empty item list is a hard failure.
        if ( TodayCurrencyActivity.rateData == null)
            TodayCurrencyActivity.rateData = (CurrencyTable) this.activity.getResult();
        if (TodayCurrencyActivity.rateData == null || TodayCurrencyActivity.rateData.getItems().isEmpty() ) {
            this.activity.setErrorMessageId(R.string.err_messg_01);
            Log.d( "TodayCurrencyActivity", " onPostExecute() 에러" );
            this.progressDialog.dismiss();
            this.activity.showErrorDialog();
            return;
        }

        // The first empty code ends the check and shows the retry dialog in place of the error
        // dialog. For example, codes {"A", "", "B"} stop at index 1, and buildRequestBody is never
        // reached.
        String[] vals = TodayCurrencyActivity.rateData.getCodes();
        for( int i = 0; i < vals.length; i++ ) {
            if( vals[i].length() == 0 ) {
                this.activity.setErrorMessageId( R.string.err_messg_01 );
                Log.d( "TodayCurrencyActivity", " 통화코드 에러" );
                this.progressDialog.dismiss();
                this.activity.showRetryDialog();
                return;
            }
        }

        this.activity.buildRequestBody();
        this.progressDialog.dismiss();
    }

    protected final void onPreExecute() {
        // Clearing the shared static makes sure that a stale table from an earlier run is never
        // reused.
        TodayCurrencyActivity.rateData = null;

        Intent data = this.activity.getIntent();
        if( data != null ) {
            String hostStr = data.getStringExtra("com.jalbemex.android.mbank.host");
            if( hostStr != null && hostStr.length() != 0 )
                this.activity.setID( hostStr );

        }

        // PW always comes from the first entry of depth5Ids.
        this.activity.setPW(
                this.activity.depth5Ids[0]
        );
        this.progressDialog.setMessage("Loading. Please wait...");
        this.progressDialog.setIndeterminate( true );
        this.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        // The dialog is not cancelable, so it closes only through onPostExecute or onCancelled.
        this.progressDialog.setCancelable( false );
        this.progressDialog.show();
	}

    protected final void onCancelled() {
        this.progressDialog.dismiss();
        this.activity.showErrorDialog();
    }

}
