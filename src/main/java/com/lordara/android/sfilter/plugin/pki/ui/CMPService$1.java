/*
 * Click listener that, whichever button was pressed, asks its CMPService to show an alert built
 * from its two fixed label strings.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import android.content.DialogInterface;

class CMPService$1 implements DialogInterface.OnClickListener {
	private static final String buttonLabels[];

	public void onClick(final DialogInterface dialog, final int which) {
		// Passes the second label first and the first label second, with false as the last
		// argument.
		service.showAlert(buttonLabels[1], buttonLabels[0], false);
	}

	CMPService$1(CMPService cmpservice) {
		service = cmpservice;
	}

	static {
		buttonLabels = (new String[] { "".intern(),
				"".intern() });
	}

	final CMPService service;
}
