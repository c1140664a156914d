/*
 * On a click, shows a confirmation dialog over the web page whose positive button goes to
 * ExitAppRestartListener and whose negative button goes to EmptyDialogListener22; both are given
 * this listener.
 */
package com.jalbemex.android.mbank;

import android.app.AlertDialog;
import android.view.View;

final class ExitServiceDialogListener
implements View.OnClickListener {

	final WebPageView webPage;

	ExitServiceDialogListener(WebPageView pageView) {
		webPage = pageView;
	}

	@Override
	public final void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(webPage);
		builder.setTitle("외환M뱅크 서비스를 종료합니다");
		builder.setPositiveButton("확인", new ExitAppRestartListener(this));
		builder.setNegativeButton("취소", new EmptyDialogListener22(this));
		builder.show();
	}
}
