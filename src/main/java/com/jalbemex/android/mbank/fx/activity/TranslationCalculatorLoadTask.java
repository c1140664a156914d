/*
 * Fetches exchange details for TranslationCalculatorActivity in the background behind a modal
 * spinner. onPreExecute sets the service name from the intent and the server URL; doInBackground
 * checks the network and runs the request for "START"; onPostExecute reads the parsed
 * ExchangeDetail back from the activity. Any failure resets the calculator input.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.fx.rate.ExchangeDetail;

final class TranslationCalculatorLoadTask extends AsyncTask {
	private TranslationCalculatorActivity activity;
	private ProgressDialog progressDialog;

	TranslationCalculatorLoadTask(TranslationCalculatorActivity activity) {
		this.activity = activity;
		progressDialog = new ProgressDialog(activity);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		String[] args = (String[])params;
		// Without a network the error id is stored and the task cancelled, so onCancelled resets
		// the input.
		if (!activity.isNetworkAvailable()) {
			activity.setErrorMessageId(R.string.err_messg_04);
			cancel(false);
		} else if (args[0].equals("START") && !activity.runRequest()) {
			Log.d("TranslationCalculatorActivity", "CurrcncyRun() err");
			cancel(false);
		}
		return null;
	}

	@Override
	protected final void onCancelled() {
		progressDialog.dismiss();
		activity.resetInput();
	}

	@Override
	protected final void onPostExecute(Object result) {
		activity.exchangeInfo = null;
		activity.exchangeInfo = (ExchangeDetail) activity.getParsedData();
		// Only a parsed result whose result code is exactly "Y" counts as success; null or any
		// other code is reported with err_messg_01.
		if (activity.exchangeInfo == null || !"Y".equals(activity.exchangeInfo.getResultCode())) {
			activity.setErrorMessageId(R.string.err_messg_01);
			progressDialog.dismiss();
			activity.resetInput();
		} else {
			// showDialogOnUpdate is set before refreshResultView runs; the click listeners clear
			// it again before the next request.
			activity.showDialogOnUpdate = true;
			activity.refreshResultView();
			progressDialog.dismiss();
		}
	}

	@Override
	protected final void onPreExecute() {
		Intent intent = activity.getIntent();
		if (intent != null) {
			String host = intent.getStringExtra("com.jalbemex.android.mbank.host");
			if (host != null && host.length() != 0) {
				activity.setServiceName(host);
			}
		}
		// The URL always comes from depthSevenIds[1], whatever host the intent carried.
		activity.setServerUrl(activity.depthSevenIds[1]);
		progressDialog.setMessage("Loading. Please wait...");
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
