/*
 * Opens the sub menu list for one fixed menu entry, passing that entry's title as the MID extra
 * and awaiting a result under the login request code.
 */
package com.jalbemex.android.mbank;

import android.content.Intent;
import android.view.View;

import com.jalbemex.android.mbank.common.ServiceCodes;

final class SubMenuClickListener implements View.OnClickListener {

	private int menuIndex;
	private KEBMBank bank;

	/**
	 * Basic constructor.
	 * 기본 생성자. set index
	 * @param index set index
	 */
	SubMenuClickListener(KEBMBank b, int index) {
		bank = b;
		this.menuIndex = index;
	}

	public final void onClick(View view) {
		Intent intent = new Intent(bank, SubMenuListView.class);
		intent.putExtra("com.jalbemex.android.mbank.MID",
				KEBMBank.menuData.entries.get(this.menuIndex).entry.title);
		bank.startActivityForResult(intent, ServiceCodes.codeLogin);
	}
}
