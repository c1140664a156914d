/*
 * Builds and shows an alert from the title and message given at construction. Its one positive
 * button is handled by CMPService$4$0, which reads service and retrySetPwd back from this object.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import android.app.AlertDialog;

class CMPService$4 implements Runnable {
	public void run() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				service.getActivity());
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(positiveButtonText,
				new CMPService$4$0(this));
		// Back presses and outside taps do not close the dialog, so the positive button's handler
		// decides what happens next.
		builder.setCancelable(false);
		builder.show();
	}

	CMPService$4(final CMPService service, final String title,
			final String msg, final boolean retrySetPwd) {
		this.service = service;
		this.title = title;
		this.msg = msg;
		this.retrySetPwd = retrySetPwd;
	}

	static {
		positiveButtonText = "".intern();
	}

	final String msg;

	final String title;

	final CMPService service;

	final boolean retrySetPwd;

	private static final String positiveButtonText;

}
