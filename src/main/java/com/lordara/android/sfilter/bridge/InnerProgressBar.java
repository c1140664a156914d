/*
 * Wraps one spinner ProgressDialog for an activity: the dialog is reused while showing and
 * recreated otherwise. A mode value of 0 turns off both display and closing. setProgress updates
 * the text, and closeProgressDialog posts the dismissal to the UI thread.
 */
package com.lordara.android.sfilter.bridge;

import android.app.Activity;
import android.app.ProgressDialog;

class InnerProgressBar {
	private Activity ownerActivity = null;
	private ProgressDialog dlgProgress = null;

	/**
	 * 0 disables the dialog; any other value enables it, and 1 is the default.
	 */
	int progressMode = 1;

	public InnerProgressBar(Activity ownerActivity) {
		this.ownerActivity = ownerActivity;
	}

	/**
	 * A close with no dialog present ends in a printed exception instead of a crash.
	 */
	Runnable closeDlg = new Runnable() {
		public void run() {
			try {
				dlgProgress.dismiss();
				dlgProgress = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	public synchronized void closeProgressDialog() {
		if (progressMode != 0) {
			ownerActivity.runOnUiThread(closeDlg);
		}
	}

	public int getProgressMode() {
		return progressMode;
	}

	public synchronized void setProgress(int progress) {
		if (progressMode != 0) {
			String msg = "Loading..";
			// For example, 40 gives "Loading.. 40%", while -1 shows just "Loading.." with no
			// percentage.
			if (progress != -1)
				msg += " " + progress + "%";
			else if (progressMode == 1) {
				if (progress >= 100) {
					this.closeProgressDialog();
					return;
				}
			}

			if (dlgProgress != null && dlgProgress.isShowing()) {
				dlgProgress.setMessage(msg);
			} else {
				dlgProgress = new ProgressDialog(ownerActivity);
				dlgProgress.setMessage(msg);
				dlgProgress.setIndeterminate(true);
				dlgProgress.setCancelable(true);
				dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dlgProgress.show();
			}
		}
	}

	public void setProgressMode(int progressMode) {
		this.progressMode = progressMode;
	}
}
