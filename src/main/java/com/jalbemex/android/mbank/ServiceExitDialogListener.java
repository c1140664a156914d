/*
 * Click handler on SubMenuListView that asks the user to confirm ending the service; OK goes to
 * ExitAppDialogListener2, Cancel to EmptyDialogListener2, both given this listener.
 */
package com.jalbemex.android.mbank;

import android.app.AlertDialog;
import android.view.View;

final class ServiceExitDialogListener implements View.OnClickListener {
	final SubMenuListView list;
	
	ServiceExitDialogListener(SubMenuListView listView) {
		this.list = listView;
	}
	
	@Override
	public final void onClick(View clicked) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(list);
        dlg.setTitle("외환M뱅크 서비스를 종료합니다");
        dlg.setPositiveButton("확인", new ExitAppDialogListener2(this));
        dlg.setNegativeButton("취소", new EmptyDialogListener2(this));
        dlg.show();
	}
}
