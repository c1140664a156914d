package com.jalbemex.android.mbank;

import android.app.AlertDialog;
import android.view.View;

/**
 * 하단 메뉴 중 EXIT 버튼 선택 시 EXIT 처리.
 *
 */
final class BankExitDialogClickListener implements View.OnClickListener {

	final KEBMBank bank;

	/**
	 * Basic constructor. 기본 생성자.
	 * 
	 * @param b
	 *            set bank
	 */
	BankExitDialogClickListener(KEBMBank b) {
		this.bank = b;
	}

	public final void onClick(View view) {
		// The bank screen is the dialog context, so the dialog shows over it.
		AlertDialog.Builder builder = new AlertDialog.Builder(bank);
		builder.setTitle("예시앱 서비스를 종료합니다");
		// Confirm goes to ExitDialogListener; cancel goes to EmptyDialogListener.
		builder.setPositiveButton("확인", new ExitDialogListener(this));
		builder.setNegativeButton("취소", new EmptyDialogListener(this));
		builder.show();
	}
}
