/*
 * Routes taps on the top and bottom menu images of the exchange-map screen by switching on the
 * tapped view's id. Home and help-desk taps return to the KEBMBank activity. Site-map and MyMenu
 * taps start sub-screens for a result. Exit and AR-guide taps may instead open confirmation
 * dialogs, whose buttons are handled by separate listener classes built with this listener.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.jalbemex.android.mbank.AppConfigView;
import com.jalbemex.android.mbank.KEBMBank;
import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.SiteMapView;
import com.jalbemex.android.mbank.SubMenuListView;
import com.jalbemex.android.mbank.common.SelectionState;
import com.jalbemex.android.mbank.common.ServiceCodes;

final class ExchangeMapClickListener
	implements View.OnClickListener
{
	ExchangeMapClickListener(ExchangeMapViewActivity activity)
	{
		this.activity = activity;
	}
	
	final ExchangeMapViewActivity activity;
	
	public final void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{
		case R.id.img_HomeMenu: 
			intent = new Intent(activity, KEBMBank.class);
			// CLEAR_TOP together with SINGLE_TOP pops the activities above an existing KEBMBank
			// instance and reuses that instance instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			activity.startActivity(intent);
			break;
		case R.id.img_BMenuSiteMap: 
			intent = new Intent(activity, SiteMapView.class);
			intent.putExtra("com.jalbemex.android.mbank.view", ServiceCodes.codeSetting);
			// The request code matches the extra on the intent, so the result comes back tagged
			// with ServiceCodes.codeSetting.
			activity.startActivityForResult(intent, ServiceCodes.codeSetting); 
			this.activity.overridePendingTransition(R.anim.slide_from_down, R.anim.hold);
			break;
		case R.id.img_BMenuHelpDesk: 
			intent = new Intent(activity, KEBMBank.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			activity.startActivity(intent);
			
			// The help-desk sub-menu opens on top of the home screen only when menu data is
			// loaded. Its id extra is the title of the last entry in menuData.entries.
			if (!(KEBMBank.menuData == null))
			{
				intent = new Intent(activity, SubMenuListView.class);
				intent.putExtra("com.jalbemex.android.mbank.MID", ((SelectionState)KEBMBank.menuData.entries.get(KEBMBank.menuData.entries.size() - 1)).entry.title);
				activity.startActivity(intent);
			}
			break;
		case R.id.img_BMenuMyMenu: 
			intent = new Intent(activity, AppConfigView.class);
			activity.startActivityForResult(intent, ServiceCodes.codeLogin); 
			break;
		case R.id.img_BMenuAppExit:	
			AlertDialog.Builder ad = new AlertDialog.Builder(activity);
			ad.setTitle("예시뱅크 서비스를 종료합니다");
			ad.setPositiveButton("확인", new ExitAppDialogListener(this));
			ad.setNegativeButton("취소", new EmptyDialogClickListener(this));
			ad.show();
			break;
		case R.id.img_ARGuide:
			// Only the XT720 model gets a confirmation dialog first; every other device goes
			// straight to the branch finder.
			if ("XT720".equalsIgnoreCase(Build.MODEL)) 
			{
				ad = new AlertDialog.Builder(activity);
				ad.setTitle("알림");
				ad.setMessage("AR안내를 위해서는 '" + ServiceCodes.bankSearchLabel + "' 설치 및 구동을 해야 합니다.\n이를 위해서 현재 실행중인 " + activity.getResources().getString(R.string.app_name) + 
			    "를 종료하시겠습니까?");
				ad.setPositiveButton("예", new ExitAppConfirmListener(this));
				ad.setNegativeButton("취소", new DialogDismissListener(this));
				ad.show();
			} 
			else 
			{
				ExchangeMapViewActivity.launchBranchFinder(activity);
			}
			break;
		}
	}
}
