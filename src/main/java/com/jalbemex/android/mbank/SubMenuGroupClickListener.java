/*
 * Handles taps on group rows of the sub-menu list. A group whose item has a summary is routed the
 * same way SubMenuChildClickListener routes sub-items, opening WebPageView or an APP: screen. A
 * group without one behaves as an accordion: other expanded groups collapse and the tapped group
 * toggles, and a newly expanded group is scrolled near the top. Returning true tells
 * ExpandableListView the click is handled, so it does not also toggle the group.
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

final class SubMenuGroupClickListener implements ExpandableListView.OnGroupClickListener {
	final SubMenuListView list;
	
	SubMenuGroupClickListener(SubMenuListView subMenuListView) {
		this.list = subMenuListView;
	}
	
	@Override
	public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		Intent actIntent = null;
		
		// When currentMenu is null or the summary is empty, control falls to the accordion branch
		// below, not out of the method.
		if (list.currentMenu != null && list.currentMenu.items.get(groupPosition).item.summary.length() != 0) {
			String strContent = list.currentMenu.items.get(groupPosition).item.summary;
			
			// Same rule as the child handler: no "APP:" anywhere in the summary means a web
			// service path.
			if (strContent.indexOf("APP:") == -1) {
				actIntent = new Intent(list, WebPageView.class);
		    	actIntent.putExtra("com.jalbemex.android.mbank.HostUrl", KEBMBank.baseUrl);
		    	actIntent.putExtra("com.jalbemex.android.mbank.ServiceUrl", list.currentMenu.items.get(groupPosition).item.summary);
		    	actIntent.putExtra("com.jalbemex.android.mbank.TitleImgID", list.currentMenu.items.get(groupPosition).item.count);
		    	actIntent.putExtra("com.jalbemex.android.mbank.Title", list.currentMenu.items.get(groupPosition).item.code);
		    	actIntent.putExtra("com.jalbemex.android.mbank.CallSend", list.currentMenu.items.get(groupPosition).item.active);
			} else {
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
					if ("XT720".equalsIgnoreCase(Build.MODEL)) {
						AlertDialog.Builder dlgExit = new AlertDialog.Builder(list);
						
						dlgExit.setTitle("알림");
						dlgExit.setMessage("영업점/ATM찾기를 위해서는 '" + ServiceCodes.bankSearchLabel + 
								"' 설치 및 구동을 해야 합니다.\n이를 위해서 현재 실행중인 "+ list.getResources().getString(R.string.app_name) +"를 종료하시겠습니까?");
						dlgExit.setPositiveButton("예", new SubMenuExitListener(this));
						dlgExit.setNegativeButton("취소", new DismissSubMenuListener(this));
						dlgExit.show();
					} else {
						SubMenuListView.launchMFinder(list);
					}
					// Unlike the child handler, SmartAR returns true here, consuming the click
					// after the dialog or the finder launch.
					return true;
				} else {
					// An unknown APP: code returns false, leaving the group's default expand or
					// collapse to ExpandableListView.
					return false;
				}
			}
			
			list.startActivity(actIntent);
		}
		else if (parent.getChildCount() > 0) {
			// Reached when the list has row views attached (getChildCount counts those, not the
			// group's children). Every other expanded group is collapsed first, so at most one
			// stays open.
			for (int i = 0; i < parent.getExpandableListAdapter().getGroupCount(); ++i) {
				if (i != groupPosition && parent.isGroupExpanded(i)) {
					parent.collapseGroup(i);
				}
			}
			
			// Expand, Collapse Check
			if (parent.isGroupExpanded(groupPosition)) {
				parent.collapseGroup(groupPosition);
			}
			else {
				parent.expandGroup(groupPosition);
			
				// Scrolls the newly expanded group to 10 pixels below the top of the list.
				parent.setSelectionFromTop(groupPosition, 10);
			}
		}
		else {
			// No row views are attached, so the click is left to ExpandableListView.
			return false;
		}
		
		// true also covers the launched web and APP: screens, so no default toggle follows them.
		return true;
	}
}
