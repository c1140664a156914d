/*
 * Dialog button handler that dismisses the dialog and then calls finish on the owning
 * MyMenuSaveListener's settingView.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;

final class DismissFinishListener implements android.content.DialogInterface.OnClickListener {  
	private MyMenuSaveListener owner;  
	  
    DismissFinishListener(MyMenuSaveListener owner) {  
        this.owner = owner;  
    }  
    @Override
    public final void onClick(DialogInterface dialog, int buttonId) {  
    	// Dismiss before finishing so the dialog window is not left attached to a finishing
    	// activity.
    	dialog.dismiss();
    	owner.settingView.finish();
    }
}
