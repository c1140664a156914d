/*
 * Dismisses the progress dialog of its CMPService$2 owner and clears the field; if the dialog is
 * null, the exception is caught and printed.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

class CMPService$2$0 implements Runnable {
	public void run() {
		try {
			outer.dlgProgress.dismiss();
			outer.dlgProgress = null;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	CMPService$2$0(final CMPService$2 owner) {
		outer = owner;
	}

	final CMPService$2 outer;
}
