/*
 * Button handler for a dialog shown by the submenu group click flow. A click just dismisses that
 * dialog and does nothing more.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

/**
 * SubMenuList
 */

final class DismissSubMenuListener implements DialogInterface.OnClickListener {
	private SubMenuGroupClickListener screen;
	
	DismissSubMenuListener(SubMenuGroupClickListener screen) {
		this.screen = screen;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();
	}
}
