/*
 * Handles taps on child rows of the sub-menu's expandable list. It reads the tapped sub-item's
 * summary from list.currentMenu and turns it into an activity launch. A summary without "APP:" is
 * a web service path and opens WebPageView against KEBMBank.baseUrl. An exact "APP:" code picks a
 * certificate screen or one of five fx activities, and SmartAR either asks to exit or launches the
 * finder. Every path returns false.
 */
package com.jalbemex.android.mbank;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ExpandableListView;

import com.jalbemex.android.mbank.common.ServiceCodes;
import com.jalbemex.android.mbank.fx.activity.AverageActivity;
import com.jalbemex.android.mbank.fx.activity.ExchangeCalculatorActivity;
import com.jalbemex.android.mbank.fx.activity.FlucuateActivity;
import com.jalbemex.android.mbank.fx.activity.TodayCurrencyActivity;
import com.jalbemex.android.mbank.fx.activity.TranslationCalculatorActivity;

final class SubMenuChildClickListener implements ExpandableListView.OnChildClickListener {
	final SubMenuListView list;
	
	SubMenuChildClickListener(SubMenuListView subMenuListView) {
		this.list = subMenuListView;
	}
	
	@Override
	public final boolean onChildClick(ExpandableListView parent, View clicked, int groupPosition, int childPosition, long id) {
		Intent actIntent = null;
		
		// Nothing happens unless a menu is loaded, the group has sub-items and the child's summary
		// is non-empty; that summary is the routing key.
		if (list.currentMenu != null && list.currentMenu.items.get(groupPosition).subItems != null
				&& list.currentMenu.items.get(groupPosition).subItems.get(childPosition).summary.length() != 0) {
			String strContent = list.currentMenu.items.get(groupPosition).subItems.get(childPosition).summary;
		
			// indexOf finds "APP:" anywhere, so a summary such as "x/APP:y" also takes the app
			// branch and, matching no code, starts nothing.
			if (strContent.indexOf("APP:") == -1) {
				actIntent = new Intent(list, WebPageView.class);
		    	actIntent.putExtra("com.jalbemex.android.mbank.HostUrl", KEBMBank.baseUrl);
		    	actIntent.putExtra("com.jalbemex.android.mbank.ServiceUrl", list.currentMenu.items.get(groupPosition).subItems.get(childPosition).summary);
		    	// The sub-item's count, code and active fields become the TitleImgID, Title and
		    	// CallSend extras.
		    	actIntent.putExtra("com.jalbemex.android.mbank.TitleImgID", list.currentMenu.items.get(groupPosition).subItems.get(childPosition).count);
		    	actIntent.putExtra("com.jalbemex.android.mbank.Title", list.currentMenu.items.get(groupPosition).subItems.get(childPosition).code);
		    	actIntent.putExtra("com.jalbemex.android.mbank.CallSend", list.currentMenu.items.get(groupPosition).subItems.get(childPosition).active);
			} else {
				// compareTo == 0 is an exact, case-sensitive match; unknown codes fall to the
				// final else and return without launching.
				if (strContent.compareTo("APP:CERT_IMPORT") == 0) {
			    	// APP 모듈 인증서 Import
			    	actIntent = new Intent(list, PKIViewActivity.class);
			    	actIntent.putExtra("SHTTPLSPService", "CertManager-ImportCert");
				} else if (strContent.compareTo("APP:CERT_MANAGER") == 0) {
					actIntent = new Intent(list, PKIViewActivity.class);
			    	actIntent.putExtra("SHTTPLSPService", "CertManager");
				}
				else if (strContent.compareTo("APP:FX_INQUIRY") == 0) {
					// 외환조회
					actIntent = new Intent(list, TodayCurrencyActivity.class);
					
					// The fx screens get baseUrl with a trailing slash, unlike the HostUrl extra
					// given to WebPageView.
					actIntent.putExtra("com.jalbemex.android.mbank.host", KEBMBank.baseUrl+"/");
				} else if (strContent.compareTo("APP:FX_VARIATION") == 0) {
					actIntent = new Intent(list, FlucuateActivity.class);
					
					actIntent.putExtra("com.jalbemex.android.mbank.host", KEBMBank.baseUrl+"/");
				} else if (strContent.compareTo("APP:FX_AVERAGE") == 0) {
					actIntent = new Intent(list, AverageActivity.class);
					
					actIntent.putExtra("com.jalbemex.android.mbank.host", KEBMBank.baseUrl+"/");
				} else if (strContent.compareTo("APP:FX_CALCULATOR") == 0) {
					actIntent = new Intent(list, ExchangeCalculatorActivity.class);
					
					actIntent.putExtra("com.jalbemex.android.mbank.host", KEBMBank.baseUrl+"/");
				} else if (strContent.compareTo("APP:FX_CALCUSEND") == 0) {
					actIntent = new Intent(list, TranslationCalculatorActivity.class);
					
					actIntent.putExtra("com.jalbemex.android.mbank.host", KEBMBank.baseUrl+"/");
				} else if (strContent.compareTo("APP:SmartAR") == 0) {
					// On the XT720 model a dialog offers to exit the app first; any other model
					// launches the finder at once. Both return before startActivity.
					if ("XT720".equalsIgnoreCase(Build.MODEL)) {
						AlertDialog.Builder dlgExit = new AlertDialog.Builder(list);
						
						dlgExit.setTitle("알림");
						dlgExit.setMessage("영업점/ATM찾기를 위해서는 '" + ServiceCodes.bankSearchLabel + 
								"' 설치 및 구동을 해야 합니다.\n이를 위해서 현재 실행중인 "+ list.getResources().getString(R.string.app_name) +"를 종료하시겠습니까?");
						dlgExit.setPositiveButton("예", new ExitAppDialogListener(this));
						dlgExit.setNegativeButton("취소", new DismissCaDialogListener(this));
						dlgExit.show();
						
						return false;
					} else {
						SubMenuListView.launchMFinder(list);
						return false;
					}
				} else {
					return false;
				}
			}
			
			list.startActivity(actIntent);
		}
		
		// Returning false reports the click to ExpandableListView as not consumed.
		return false;
	}
}
