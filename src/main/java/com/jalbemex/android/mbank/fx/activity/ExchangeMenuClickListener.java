/*
 * Routes bottom-menu clicks on the exchange calculator to home, the site map, the help desk, my
 * menu, or an exit confirmation. The choice depends on the clicked view's id, and any id not
 * listed is ignored.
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

final class ExchangeMenuClickListener implements View.OnClickListener {

	ExchangeMenuClickListener(ExchangeCalculatorActivity activity)
	{
		this.activity = activity;
	}
	
	final ExchangeCalculatorActivity activity;
	
	public void onClick(View v) {
    	Intent intent;
    	AlertDialog.Builder builder;
    	switch (v.getId()) {
    	case R.id.img_HomeMenu:
    		intent = new Intent(activity, KEBMBank.class);
    		// CLEAR_TOP with SINGLE_TOP brings back the existing home activity and closes
    		// everything stacked on top of it.
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		activity.startActivity(intent); 
    		break;
    	case R.id.img_BMenuSiteMap:
    		intent = new Intent(activity, SiteMapView.class);
    		// The inquiry code serves as both the view extra and the request code, so the returned
    		// result can be matched to this launch.
    		intent.putExtra("com.jalbemex.android.mbank.view", ServiceCodes.codeInquiry);
    		activity.startActivityForResult(intent, ServiceCodes.codeInquiry);
    		// Called right after starting so that the site map slides in from below while this
    		// screen stays in place.
    		activity.overridePendingTransition(R.anim.slide_from_down,R.anim.hold); 
    		break;
    	case R.id.img_BMenuHelpDesk:			
			intent = new Intent(activity, KEBMBank.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		activity.startActivity(intent);
			// Home is launched first and the help submenu opens above it; if there is no menu
			// data, only home appears.
			if(KEBMBank.menuData != null){				
				intent = new Intent(activity, SubMenuListView.class);		
				// The last menu entry's title becomes the submenu id, so entries must not be
				// empty.
				intent.putExtra("com.jalbemex.android.mbank.MID", KEBMBank.menuData.entries.get(KEBMBank.menuData.entries.size()-1).entry.title);
				activity.startActivity(intent);
			}
    		break;
    	case R.id.img_BMenuMyMenu:
    		intent = new Intent(activity, AppConfigView.class);
    		// The settings screen is started with the login code as its request code.
    		activity.startActivityForResult(intent, ServiceCodes.codeLogin);
        	break;
    	case R.id.img_BMenuAppExit:  
    		builder = new AlertDialog.Builder(activity);
    		builder.setTitle("샘플뱅크 서비스를 종료합니다");
    		// Both dialog handlers receive this listener and reach the calculator through its
    		// activity field.
    		builder.setPositiveButton("확인", new AverageExitConfirmListener(this));
    		builder.setNegativeButton("취소", new AverageExitCancelListener(this));
    		builder.show();        
    		break;
    	}
	}
}
