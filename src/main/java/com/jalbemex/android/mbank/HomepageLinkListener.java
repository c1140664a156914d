/*
 * Dialog button handler that opens a fixed web address through an ACTION_VIEW intent started from
 * the main activity, so the system picks the app that shows it.
 */
package com.jalbemex.android.mbank;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class HomepageLinkListener
implements DialogInterface.OnClickListener {

	private KEBMBank mainBank;

	HomepageLinkListener(KEBMBank bank) {
		mainBank = bank;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.bank.example"));
		mainBank.startActivity(intent);
	}
}
