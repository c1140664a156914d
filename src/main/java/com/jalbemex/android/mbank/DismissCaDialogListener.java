/*
 * Dialog button handler whose only action is to dismiss the clicked dialog, leaving the screen
 * underneath as it was.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

final class DismissCaDialogListener
implements DialogInterface.OnClickListener {

	private SubMenuChildClickListener appHost;

	DismissCaDialogListener(SubMenuChildClickListener listener) {
		appHost = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
