/*
 * Bottom-menu click handler for MyCurrencyActivity that routes each menu icon to a screen: home,
 * site map, help desk, app settings or an exit confirmation. The view id picks the branch, and an
 * id not listed does nothing. Home and help desk both bring the existing KEBMBank activity to the
 * front, and help desk then opens a submenu on top of it.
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

final class MyCurrencyMenuListener implements View.OnClickListener {

	final MyCurrencyActivity activity;

	MyCurrencyMenuListener(MyCurrencyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {

		Intent intent;
		AlertDialog.Builder exitDialog;

		switch (v.getId()) {

		case R.id.img_HomeMenu:
			intent = new Intent(activity, KEBMBank.class);
			// CLEAR_TOP with SINGLE_TOP finishes the activities above an existing KEBMBank and
			// reuses that instance instead of creating another.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			break;

		case R.id.img_BMenuSiteMap:
			intent = new Intent(activity, SiteMapView.class);
			intent.putExtra("com.jalbemex.android.mbank.view", ServiceCodes.codeCard);
			// ServiceCodes.codeCard serves as both the view extra and the request code.
			activity.startActivityForResult(intent, ServiceCodes.codeCard);
			activity.overridePendingTransition(R.anim.slide_from_down, R.anim.hold);
			break;

		case R.id.img_BMenuHelpDesk:
			intent = new Intent(activity, KEBMBank.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			// Without loaded menu data only the home screen is shown.
			if (KEBMBank.menuData != null) {
				intent = new Intent(activity, SubMenuListView.class);
				// The help desk submenu is taken to be the last menu entry, and its title is
				// passed as the menu id.
				intent.putExtra("com.jalbemex.android.mbank.MID", KEBMBank.menuData.entries.get(
						KEBMBank.menuData.entries.size() - 1).entry.title);
				activity.startActivity(intent);
			}
			break;

		case R.id.img_BMenuMyMenu:
			intent = new Intent(activity, AppConfigView.class);			
			activity.startActivityForResult(intent, ServiceCodes.codeLogin);
			break;

		case R.id.img_BMenuAppExit:
			exitDialog = new AlertDialog.Builder(activity);
			exitDialog.setTitle("예시앱 서비스를 종료합니다");
			// Both dialog listeners are handed this listener, whose activity field is
			// package-visible.
			exitDialog.setPositiveButton("확인", new ExitAppConfirmListener2(this));
			exitDialog.setNegativeButton("취소", new ExitDialogCancelListener(this));
			exitDialog.show();
			break;
		}
	}

}
