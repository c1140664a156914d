/*
 * Opens the submenu list for the last top-level menu entry. That entry's title is passed as the
 * MID extra, which SubMenuListView matches against.
 */
package com.jalbemex.android.mbank;

import android.content.Intent;
import android.view.View;

import com.jalbemex.android.mbank.common.ServiceCodes;

/**
 * 서브메뉴 화면 처리 리스너
 * 마지막 메인메뉴의 서브메뉴 화면을 연다.
 */
final class OpenSubMenuListener implements View.OnClickListener {

	private KEBMBank mainActivity;
	
	OpenSubMenuListener(KEBMBank activity) {
		this.mainActivity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Nothing happens until the shared menu data has been loaded.
		if (KEBMBank.menuData != null) {
			Intent i = new Intent(mainActivity, SubMenuListView.class);
			i.putExtra("com.jalbemex.android.mbank.MID", KEBMBank.menuData.entries.get(KEBMBank.menuData.entries.size()-1).entry.title);
			mainActivity.startActivityForResult(i, ServiceCodes.codeLogin);
		}
	}
}
