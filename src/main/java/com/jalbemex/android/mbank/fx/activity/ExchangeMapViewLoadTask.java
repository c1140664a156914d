/*
 * Loads one branch's details in the background behind a modal spinner and hands them to
 * ExchangeMapViewActivity. onPreExecute clears the activity's previous branchInfo2, takes the
 * branch code from the launching intent and shows the spinner. doInBackground checks connectivity
 * and, for the "START" argument, asks the activity to load the branch. onPostExecute or
 * onCancelled then dismiss the spinner. Each failure path stores an error message id on the
 * activity before showErrorDialog is called, so the dialog knows which text to show.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.fx.rate.RateInfo;

final class ExchangeMapViewLoadTask extends AsyncTask {
	private ExchangeMapViewActivity activity;
	private ProgressDialog progressDialog;
	
	ExchangeMapViewLoadTask(ExchangeMapViewActivity activity) {
		this.activity = activity;
		progressDialog = new ProgressDialog(activity);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Only args[0] is read, and only when a network is up.
		String[] args = (String[]) params;
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		// The mobile and wifi states are only logged.
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		Log.d("ExchangeMapViewBase",
				" isMobile연결상태 " + (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) + "  | isWifi 연결상태 "
						+ (wifiInfo != null && wifiInfo.isConnectedOrConnecting()));
		boolean isNet = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
		if (!isNet) {
			activity.setErrorMessageId(R.string.err_messg_04);
			// cancel(false) makes onCancelled, not onPostExecute, the callback that ends the task,
			// so no branch data is read back.
			cancel(false);
		} else if (args[0].equals("START") && !activity.loadBranchInfo()) {
			cancel(false);
		}
		return null;
	}

	@Override
	protected final void onCancelled() {
		progressDialog.dismiss();
		activity.showErrorDialog();
	}

	@Override
	protected final void onPostExecute(Object result) {
		activity.branchInfo2 = null;
		activity.branchInfo2 = (RateInfo) activity.getBranchInfo();
		if (activity.branchInfo2 == null) {
			activity.setErrorMessageId(R.string.err_messg_01);
			progressDialog.dismiss();
			activity.showErrorDialog();
		} else {
			activity.populateBranchView();
			progressDialog.dismiss();
		}
	}

	@Override
	protected final void onPreExecute() {
		activity.branchInfo2 = null;
		Intent intent = activity.getIntent();
		if (intent != null) {
			String branchCode = intent.getStringExtra("ExchangeId");
			if (branchCode != null && branchCode.length() != 0) {
				activity.setBranchCode(branchCode);
			} else {
				// An intent without a usable ExchangeId cancels the task, but the spinner below is
				// still shown; onCancelled later dismisses it and shows the error dialog.
				cancel(false);
			}
		}

		progressDialog.setMessage("Loading. Please wait...");
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The spinner cannot be dismissed by the user, so only the two finishing callbacks close
		// it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
