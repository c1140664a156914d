package com.jalbemex.android.mbank;

import android.content.DialogInterface;

/**
 * MainActivity
 */

final class ExitConfirmListener3 implements DialogInterface.OnClickListener {
	private MainMenuItemClickListener screen;
	
	ExitConfirmListener3(MainMenuItemClickListener screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		KEBMBank.launchFinderApp(screen.mainBank);
		
		try {
			// Gives the finder launch half a second before the activity finishes; this blocks the UI
			// thread.
			Thread.sleep (500);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		screen.mainBank.finish();
	}
}
