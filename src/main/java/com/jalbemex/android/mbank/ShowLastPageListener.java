/*
 * Click handler that makes SubMenuListView select the last entry of the shared KEBMBank.menuData
 * by its title.
 */
package com.jalbemex.android.mbank;

import android.view.View;

final class ShowLastPageListener implements View.OnClickListener {
	private SubMenuListView list;
	
	ShowLastPageListener(SubMenuListView subMenuListView) {
		this.list = subMenuListView;
	}
	
	@Override
	public final void onClick(View clicked) {
		// 최종 화면 출력
		if (KEBMBank.menuData != null) {
			// Requires a non-empty entries list; size()-1 indexes the last entry.
			list.selectMenu(KEBMBank.menuData.entries.get(KEBMBank.menuData.entries.size()-1).entry.title);
		}
	}
}
