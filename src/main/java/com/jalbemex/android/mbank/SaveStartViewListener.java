/*
 * Saves the start-screen choice held in the static AppConfigView.startView, which
 * ThemeSelectListener sets to 2, under key StartView in the private KEBMbank preferences. It then
 * sets KEBMBank.needRefreshTheme and confirms with a dialog.
 */
package com.jalbemex.android.mbank;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class SaveStartViewListener implements View.OnClickListener {
	private AppConfigView config;
	
	SaveStartViewListener(AppConfigView config) {
		this.config = config;
	}
	
	@Override
	public final void onClick(View clicked) {
		SharedPreferences prefs = config.getSharedPreferences("KEBMbank", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt("StartView", AppConfigView.startView);
		// commit writes synchronously, before the flag and the dialog that follow.
		editor.commit();
		
		KEBMBank.needRefreshTheme = true;
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(config);
		dlg.setTitle("메인화면설정을 저장하였습니다.");
		dlg.setPositiveButton("확인", new CancelDialogListener(this));
		dlg.show();
	}
}
