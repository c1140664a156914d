package com.jalbemex.android.mbank;

import android.app.AlertDialog;
import android.view.View;

/**
 * MyMenu 설정화면 Exit버튼 처리.
 *
 */
final class ExitDialogClickListener implements View.OnClickListener {

	final MyMenuSettingView settingView;

	/**
	 * 기본생성자. Basic constructor.
	 * @param view set view
	 */
	ExitDialogClickListener(MyMenuSettingView view) {
		settingView = view;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View view) {
		// The setting view is passed as the context, so the dialog belongs to that screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(settingView);
		builder.setTitle("예시앱 서비스를 종료합니다");
		// The button listeners get this listener, not the view, and reach the screen through
		// settingView.
		builder.setPositiveButton("확인",
				new MainExitListener(this));
		builder.setNegativeButton("취소", new MainCancelListener(this));
		builder.show();
	}
}
