/*
 * Bottom-menu click handler for TranslationCalculatorActivity with five routes: home, site map,
 * help desk submenu, app settings and an exit confirmation. Only the view id chooses the branch,
 * and other ids do nothing.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.jalbemex.android.mbank.AppConfigView;
import com.jalbemex.android.mbank.KEBMBank;
import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.SiteMapView;
import com.jalbemex.android.mbank.SubMenuListView;
import com.jalbemex.android.mbank.common.ServiceCodes;

final class TranslationCalculatorMenuListener implements View.OnClickListener {
	final TranslationCalculatorActivity activity;
	TranslationCalculatorMenuListener(TranslationCalculatorActivity tca) {
		activity = tca;	
	}

	@Override
	public final void onClick(View v) {
		Intent intent;
		AlertDialog.Builder exitDialog;
		switch (v.getId()) {
		case R.id.img_HomeMenu:
			intent = new Intent(activity, KEBMBank.class);
			// CLEAR_TOP plus SINGLE_TOP returns to an existing KEBMBank instance, finishing the
			// screens above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			break;
		case R.id.img_BMenuSiteMap:
			intent = new Intent(activity, SiteMapView.class);
			intent.putExtra("com.jalbemex.android.mbank.view", ServiceCodes.codeNotice);
			// ServiceCodes.codeNotice is used both as the view extra and as the request code.
			activity.startActivityForResult(intent, ServiceCodes.codeNotice);
			activity.overridePendingTransition(R.anim.slide_from_down, R.anim.hold);
			break;
		case R.id.img_BMenuHelpDesk:
			intent = new Intent(activity, KEBMBank.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			// The submenu opens only when KEBMBank.menuData is loaded; its last entry's title is
			// passed as the menu id.
			if (KEBMBank.menuData != null) {
				intent = new Intent(activity, SubMenuListView.class);
				intent.putExtra("com.jalbemex.android.mbank.MID", KEBMBank.menuData.entries.get(
						KEBMBank.menuData.entries.size() - 1).entry.title);
				activity.startActivity(intent);
			}
			break;
		case R.id.img_BMenuMyMenu:
			intent = new Intent(activity, AppConfigView.class);
			// App settings are opened for a result under ServiceCodes.codeLogin.
			activity.startActivityForResult(intent, ServiceCodes.codeLogin);
			break;
		case R.id.img_BMenuAppExit:
			exitDialog = new AlertDialog.Builder(activity);
			exitDialog.setTitle("예시앱 서비스를 종료합니다");
			// Confirm and cancel use the Average dialog listeners, each given this listener.
			exitDialog.setPositiveButton("확인", new AverageExitAppDialogListener(this));
			exitDialog.setNegativeButton("취소", new AverageEmptyDialogClickListener(this));
			exitDialog.show();
			break;
		}		
	}

}
