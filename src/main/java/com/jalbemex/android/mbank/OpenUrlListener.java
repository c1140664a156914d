/*
 * Dialog button handler on AppIntro that opens intro.downloadUrl in a viewer app, then sets
 * KEBMBank.exitRequested and finishes the intro screen.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUrlListener implements android.content.DialogInterface.OnClickListener {
	private AppIntro intro;
	
	OpenUrlListener(AppIntro owner) {
		this.intro = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int buttonId) {
		Intent actIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intro.downloadUrl));

		intro.startActivity(actIntent);
		
		KEBMBank.exitRequested = true;
		intro.finish();
	}
}
