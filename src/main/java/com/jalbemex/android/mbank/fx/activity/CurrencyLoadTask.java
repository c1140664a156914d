/*
 * Loads exchange-rate data for ExchangeCalculatorActivity off the UI thread and shows a blocking
 * spinner meanwhile. onPreExecute sets the service name and server URL on the activity.
 * doInBackground checks the network and runs the request. onPostExecute reads the parsed result
 * and either updates the view or shows an error. Each failure in the background cancels the task,
 * which leads to onCancelled instead.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.fx.rate.ExchangeResult;

final class CurrencyLoadTask extends AsyncTask<String, Integer, Object> {
	
	private ProgressDialog progressDialog;
	private ExchangeCalculatorActivity activity;
	
	CurrencyLoadTask(ExchangeCalculatorActivity activity)
	{
		this.activity = activity;
		this.progressDialog = new ProgressDialog(this.activity);
	}
	
	protected void onPreExecute() {			
		Intent intent = activity.getIntent();
		String service;
		String params;
        
		if(intent != null){
			service = intent.getStringExtra("com.jalbemex.android.mbank.host");
			// Only a non-empty host extra overrides the service name; otherwise the activity keeps
			// its current one.
			if(service != null && service.length() != 0 )
				activity.setServiceName(service);
        }
			
		// 요청할 서버주소 설정
		params = activity.depthNames[0];
		activity.setServerUrl(params);
		
		progressDialog.setMessage("Loading. Please wait...");
		progressDialog.setIndeterminate(true); 
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog cannot be cancelled, so the user waits until onPostExecute or onCancelled
		// dismisses it.
		progressDialog.setCancelable(false);
        progressDialog.show();
	}

	protected Object doInBackground(String... params) {
		
		// 요청
		if(activity.isNetworkAvailable() == false){
			// The message id is set before cancelling, so onCancelled's error dialog shows the
			// no-network text.
			activity.setErrorMessageId(R.string.err_messg_04);
            this.cancel(false);				
		}else{
			// Only the "START" argument runs a request; any other argument returns straight away
			// and falls through to onPostExecute.
			if(params[0].equals("START")){
				if(activity.runRequest() == false){
					Log.d("ExchangeCalculatorActivity", "CurrcncyRun() err");					
					// cancel(false) lets this method finish, but the framework then calls
					// onCancelled instead of onPostExecute.
					this.cancel(false);
				}				
			}							
		}
		return null;
	}

	protected void onPostExecute(Object result) {		
		activity.rateInfo = null;
		activity.rateInfo = (ExchangeResult)activity.getParsedData();
		
		// Success requires both a parsed result and a status text of exactly "Y"; a null result or
		// any other status shows the error.
		if(activity.rateInfo != null && "Y".equals(activity.rateInfo.getStatusText()))
		{			
			// dialogPending is set before updateResultView so that the view update sees the new
			// state.
			activity.dialogPending = true;
			activity.updateResultView();
			progressDialog.dismiss();
		}
		else
		{
			activity.setErrorMessageId(R.string.err_messg_01);
			Log.d("ExchangeCalculatorActivity", " onPostExecute() 에러");
			progressDialog.dismiss();
			activity.showErrorDialog();
		}
	}

	protected void onCancelled() {		
		progressDialog.dismiss();
		activity.showErrorDialog();
	}
	
	
}
