/*
 * Builds and shows an alert from the constructor's title and message. Its single positive button
 * is handled by CMPService$5$1 using this object's retrySetPwd.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import android.app.AlertDialog;

class CMPService$5 implements Runnable {
	public void run() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				service.getActivity());
		builder.setTitle(title);
		builder.setMessage(msg);

		// The button label is a literal here, not a static field as in CMPService$4.
		builder.setPositiveButton("",
				new CMPService$5$1(this));
		// Back presses and outside taps do not close the dialog, leaving the button handler to
		// retry or close.
		builder.setCancelable(false);
		builder.show();
	}

	CMPService$5(final CMPService service, final String title,
			final String msg, final boolean retrySetPwd) {
		this.service = service;
		this.title = title;
		this.msg = msg;
		this.retrySetPwd = retrySetPwd;
	}

	final CMPService service;

	final String title;

	final String msg;

	final boolean retrySetPwd;
}
