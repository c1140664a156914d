/*
 * Dismisses the progress dialog of its CMPService$1 owner and clears the field; if the dialog is
 * null, the exception is caught and printed.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

class CMPService$1$2 implements Runnable {
	public void run() {
		try {
			outer.dlgProgress.dismiss();
			outer.dlgProgress = null;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	CMPService$1$2(final CMPService$1 owner) {
		outer = owner;
	}

	final CMPService$1 outer;
}
