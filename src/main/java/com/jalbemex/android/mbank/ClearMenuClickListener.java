package com.jalbemex.android.mbank;

import android.view.View;

import com.lordara.android.dragndrop.CellLayout;

/**
 * MyMenu 설정화면 메뉴 초기화 버튼 처리.
 *
 */
final class ClearMenuClickListener implements View.OnClickListener {

	private MyMenuSettingView settingView;

	/**
	 * 기본생성자. Basic constructor.
	 * @param view view
	 */
	ClearMenuClickListener(MyMenuSettingView view) {
		settingView = view;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v) {
		// Only the cell layout of the page that workspace.a() returns is cleared.
		CellLayout cell = (CellLayout) settingView.workspace.getChildAt(settingView.workspace.a());

		// Removing from the last index down keeps the remaining indices valid while children are
		// removed.
		for (int i = cell.getChildCount() - 1; i >= 0; i--) {
			cell.removeView(cell.getChildAt(i));
			settingView.workspace.invalidate();
		}
	}
}
