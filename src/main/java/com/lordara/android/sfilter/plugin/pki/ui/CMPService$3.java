/*
 * Click listener that, whichever button was pressed, asks its CMPService to show an alert built
 * from its two fixed label strings.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import android.content.DialogInterface;

class CMPService$3 implements DialogInterface.OnClickListener {

	public void onClick(final DialogInterface dialog, final int which) {
		// Unlike CMPService$1, this passes the labels in array order, with false as the last
		// argument.
		service.showAlert(buttonLabels[0], buttonLabels[1], false);
	}

	CMPService$3(CMPService cmpservice) {
		service = cmpservice;
	}

	static {
		buttonLabels = (new String[] { "".intern(),
				"".intern() });
	}

	final CMPService service;

	private static final String buttonLabels[];

}
