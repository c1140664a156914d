/*
 * Handles a tap on a site map entry by reading the child's summary as a service path, then either
 * opening a screen for it or handing it back to the screen that started the site map. Paths
 * without the marker "APP:" go to the web page view, with the base URL and the entry's summary,
 * kind, code and selected values as extras. Named "APP:" paths open the certificate screens, the
 * exchange rate screens or the branch finder. When the site map was opened with the transfer menu
 * index, the entry's values are also written into the starting intent and set as the result with
 * the account code. Entries with no items list or an empty summary only scroll the list.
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

final class SiteMapChildClickListener implements
		ExpandableListView.OnChildClickListener {

	final SiteMapView siteMapView;

	/**
	 * Basic constructor. 기본 생성자.
	 */
	SiteMapChildClickListener(SiteMapView view) {
		siteMapView = view;
	}

	public final boolean onChildClick(ExpandableListView parent,
			View v, int groupPosition, int childPosition, long id) {
		// A null items list or an empty summary sends the tap to the scrolling branch at the end
		// instead of opening anything.
		if (siteMapView.menuData.items != null &&
				siteMapView.menuData.items.get(groupPosition).children.get(childPosition).summary.length() != 0) {
			Intent intent = null;
			String servicePath = siteMapView.menuData.items.get(groupPosition).children.get(childPosition).summary;

			// indexOf matches "APP:" anywhere in the path, not only as a prefix.
			if (servicePath.indexOf("APP:") == -1) {
				if (siteMapView.menuIndex != ServiceCodes.codeTransfer) {
					intent = new Intent(siteMapView, WebPageView.class);
					intent.putExtra("com.jalbemex.android.mbank.HostUrl",
							KEBMBank.baseUrl);
					intent.putExtra("com.jalbemex.android.mbank.ServiceUrl",
							siteMapView.menuData.items.get(groupPosition).children.get(childPosition).summary);
					intent.putExtra("com.jalbemex.android.mbank.TitleImgID",
							siteMapView.menuData.items.get(groupPosition).children.get(childPosition).kind);
					intent.putExtra("com.jalbemex.android.mbank.Title",
							siteMapView.menuData.items.get(groupPosition).children.get(childPosition).code);
					intent.putExtra("com.jalbemex.android.mbank.CallSend",
							siteMapView.menuData.items.get(groupPosition).children.get(childPosition).selected);
				} else {
					// For the transfer menu the web entry is not opened here; its values go back
					// to the caller through the intent this screen was started with, and the
					// screen closes at once.
					Intent calleeIntent = siteMapView.getIntent();

					if (calleeIntent != null) {
						calleeIntent.putExtra("com.jalbemex.android.mbank.HostUrl",
								KEBMBank.baseUrl);
						calleeIntent.putExtra("com.jalbemex.android.mbank.ServiceUrl",
								siteMapView.menuData.items.get(groupPosition).children.get(childPosition).summary);
						calleeIntent.putExtra("com.jalbemex.android.mbank.TitleImgID",
								siteMapView.menuData.items.get(groupPosition).children.get(childPosition).kind);
						calleeIntent.putExtra("com.jalbemex.android.mbank.Title",
								siteMapView.menuData.items.get(groupPosition).children.get(childPosition).code);
						calleeIntent.putExtra("com.jalbemex.android.mbank.CallSend",
								siteMapView.menuData.items.get(groupPosition).children.get(childPosition).selected);
						siteMapView.setResult(ServiceCodes.codeAccount,
								calleeIntent);
						siteMapView.overridePendingTransition(R.anim.hold,
								R.anim.fade_in);
						siteMapView.finish();

						return true;
					}
				}
				siteMapView.overridePendingTransition(R.anim.hold,
						R.anim.fade_in);

			} else {
				// Under the transfer menu the result is set before the path is matched, so the
				// caller receives it when this screen finishes.
				if (siteMapView.menuIndex == ServiceCodes.codeTransfer) {
					Intent callee = siteMapView.getIntent();

					if (callee != null) {
						callee.putExtra("com.jalbemex.android.mbank.HostUrl",
								KEBMBank.baseUrl);
						callee.putExtra("com.jalbemex.android.mbank.ServiceUrl",
								siteMapView.menuData.items.get(groupPosition).children.get(childPosition).summary);
						callee.putExtra("com.jalbemex.android.mbank.TitleImgID",
								siteMapView.menuData.items.get(groupPosition).children.get(childPosition).kind);
						callee.putExtra("com.jalbemex.android.mbank.Title",
								siteMapView.menuData.items.get(groupPosition).children.get(childPosition).code);
						callee.putExtra("com.jalbemex.android.mbank.CallSend",
								siteMapView.menuData.items.get(groupPosition).children.get(childPosition).selected);
						siteMapView.setResult(ServiceCodes.codeAccount,
								callee);
					}
				}

				// compareTo returning 0 means an exact, case-sensitive match of the whole path.
				if (servicePath.compareTo("APP:CERT_IMPORT") == 0) {
					intent = new Intent(siteMapView, PKIViewActivity.class);
					intent.putExtra("SHTTPLSPService", "CertManager-ImportCert");
				} else if (servicePath.compareTo("APP:CERT_MANAGER") == 0) {
					intent = new Intent(siteMapView, PKIViewActivity.class);
					intent.putExtra("SHTTPLSPService", "CertManager");
				} else if (servicePath.compareTo("APP:FX_INQUIRY") == 0) {
					intent = new Intent(siteMapView, TodayCurrencyActivity.class);
					// Brings an existing instance of the activity to the front instead of creating
					// another one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("com.jalbemex.android.mbank.host", KEBMBank.baseUrl + "/");
				} else if (servicePath.compareTo("APP:FX_VARIATION") == 0) {
					intent = new Intent(siteMapView, FlucuateActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("com.jalbemex.android.mbank.host", KEBMBank.baseUrl + "/");
				} else if (servicePath.compareTo("APP:FX_AVERAGE") == 0) {
					intent = new Intent(siteMapView, AverageActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("com.jalbemex.android.mbank.host", KEBMBank.baseUrl + "/");
				} else if (servicePath.compareTo("APP:FX_CALCULATOR") == 0) {
					intent = new Intent(siteMapView, ExchangeCalculatorActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("com.jalbemex.android.mbank.host", KEBMBank.baseUrl + "/");
				} else if (servicePath.compareTo("APP:FX_CALCUSEND") == 0) {
					intent = new Intent(siteMapView, TranslationCalculatorActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("com.jalbemex.android.mbank.host", KEBMBank.baseUrl + "/");
				} else if (servicePath.compareTo("APP:SmartAR") == 0) {
					// On this one device model the user is first asked whether to close the app
					// before the finder starts; every other model launches it directly.
					if ("XT720".equalsIgnoreCase(Build.MODEL)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								siteMapView);
						builder.setTitle("알림");
						builder.setMessage("영업점/ATM찾기를 위해서는 '"
								+ ServiceCodes.bankSearchLabel
								+ "' 설치 및 구동을 해야 합니다.\n이를 위해서 현재 실행중인 "
								+ siteMapView.getResources().getString(R.string.app_name)
								+ "를 종료하시겠습니까?");
						builder.setPositiveButton("예",
								new SiteMapExitListener(this));
						builder.setNegativeButton("취소",
								new DismissSiteMapListener(this));
						builder.show();
					} else {
						SiteMapView.launchMFinder(siteMapView);
					}
					// SmartAR and unmatched "APP:" paths return here, so the site map stays open
					// and nothing else is started.
					return false;
				} else {
					return false;
				}
			}
			siteMapView.startActivity(intent);
			// Finishing removes the site map from the back stack once the chosen screen starts.
			siteMapView.finish();
		} else {
			if (childPosition > 2) {
				// Moves the group row above the top edge by (childPosition - 1) row heights: child
				// 4 with a row height of 60 gives an offset of -180.
				parent.setSelectionFromTop(
						groupPosition,
						(-1)
								* siteMapView.getResources().getInteger(
										R.integer.sitemap_row_height)
								* (childPosition - 1));
			}
		}
		return false;
	}
}
