/*
 * Saves the My Menu layout when the save button is clicked. It reads the cells on the current
 * workspace screen and writes their tags to preferences as nine comma-separated menu ids. It then
 * raises the refresh flag and reports the result in a dialog.
 */
package com.jalbemex.android.mbank;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.lordara.android.dragndrop.CellLayout;

/**
 * My Menu 설정 창 저장버튼 동작 처리 
 *
 */
final class MyMenuSaveListener implements View.OnClickListener {

	final MyMenuSettingView settingView;
	
	MyMenuSaveListener(MyMenuSettingView v) {
		settingView = v;
	}

	@Override
	public final void onClick(View v) {
		CellLayout l = (CellLayout)settingView.workspace.getChildAt(settingView.workspace.getCurrentScreen());
		
		// There are nine slots for a 3-by-3 grid, and "-1" marks an empty cell.
		String[] menuList = {"-1","-1","-1","-1","-1","-1","-1","-1","-1"};
		
		//메뉴가 존재하지 않는 경우
		if (l.getChildCount() == 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(settingView);
			alert.setTitle("현재 설정된  My 메뉴가 없습니다.");
			alert.setPositiveButton("확인",new DismissDialogListener(this));
			alert.show();
		}
		else {
			for (int j=0; j<l.getChildCount(); j++) {
				View parentView = l.getChildAt(j);
				CellLayout.LayoutParams pv = (CellLayout.LayoutParams)parentView.getLayoutParams();
				// Slots are filled row by row, so a view at cellX 2, cellY 1 lands in slot 5.
				menuList[pv.cellX + pv.cellY * 3] = (String)(parentView.getTag());
			}
			
			String result = "";
			
		    // Joins the slots with no trailing comma, e.g. "7,-1,-1,-1,-1,-1,-1,-1,-1".
		    for(int j=0; j<menuList.length; j++) {
		    	result += menuList[j];
		    	if (j != menuList.length - 1)	result += ",";
		    }
		    
		    SharedPreferences prefs = settingView.getSharedPreferences("KEBMbank", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("FavoriteMID", result);
			// commit writes synchronously, so the value is stored before the flag is raised and
			// the dialog shown.
			editor.commit();
			
			KEBMBank.needRefreshMenu = true;
			
			AlertDialog.Builder alert = new AlertDialog.Builder(settingView);
			alert.setTitle("My 메뉴설정을 저장하였습니다.");
			alert.setPositiveButton("확인",new DismissFinishListener(this));
			alert.show();
		}
		
	}

}
