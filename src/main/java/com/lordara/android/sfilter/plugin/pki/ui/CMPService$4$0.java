/*
 * Handles the alert's button using the owner's retrySetPwd and service. With retry off, it exits
 * the service at once.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import android.content.DialogInterface;

class CMPService$4$0 implements DialogInterface.OnClickListener {
	public void onClick(final DialogInterface dialog, final int which) {
		if(outer.retrySetPwd) {
			outer.service.passwordView.reset();
			outer.service.startPopup.show();
			// With retry on, the password view is reset and the start popup shown; the service
			// then exits only if PasswordConfirmView.flag is true, otherwise the popup is left
			// showing.
			if(!PasswordConfirmView.flag)
				return;
		}
		outer.service.exitService();
	}

	CMPService$4$0(final CMPService$4 owner) {
		outer = owner;
	}

	final CMPService$4 outer;
}
