/*
 * Chrome client for the WebPageSfilterWebView's page, adding two behaviors on top of
 * DefaultSHTTPWebChromeClient. Geolocation requests get an allow/deny dialog whose answer goes
 * back through the WebView callback. Each received title copies the page's callSend flag into the
 * static KEBMBank.noticeShown, which WebErrorViewClient reads to decide whether tel: links are
 * blocked. It then runs the V3MobilePlusHelper check, either showing a notice dialog or installing
 * and starting the module.
 */
package com.jalbemex.android.mbank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.lordara.android.sfilter.bridge.DefaultSHTTPWebChromeClient;
import com.jalbemex.android.mbank.common.V3MobilePlusHelper;

final class ModuleCheckChromeClient extends DefaultSHTTPWebChromeClient {
	final WebPageSfilterWebView host;
	
	ModuleCheckChromeClient(WebPageSfilterWebView webPageSfilterWebView, Activity activity) {
		super(activity);
		this.host = webPageSfilterWebView;
		
	}

	//3. 위치확인 여부
	 @Override
	 public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
	  super.onGeolocationPermissionsShowPrompt(origin, callback);
	  final String requestOrigin = origin;
	  final GeolocationPermissions.Callback permissionCallback = callback;
	  AlertDialog.Builder dlg = new AlertDialog.Builder(host.webPage);
	  dlg.setTitle("알림");
	  dlg.setMessage(requestOrigin + " 에서 현재 위치 정보를 요청합니다.\n허용하시겠습니까?");
	  // Not cancelable, so the back key cannot close the dialog and leave the request unanswered.
	  dlg.setCancelable(false);
	  dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
			  // The last argument false means the grant is not retained beyond the current page.
			  permissionCallback.invoke(requestOrigin, true /* allow */, false /* remember */);
		  }
	  });
	  dlg.setNegativeButton("취소", new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
			  permissionCallback.invoke(requestOrigin, false /* allow */, false /* remember */);
		  }
	  });
	  dlg.show();
	 }

	//4. 통화발신 전화번호 권한 여부
	 @Override
	 public final void onReceivedTitle(WebView view, String title) {
		 super.onReceivedTitle(view, title);
		 if (host.webPage.callSend) {
			 KEBMBank.noticeShown = true;
		 } else {
			 KEBMBank.noticeShown = false;
		 }
  
		 // Runs on every title callback, so this check repeats for each page that reports a title.
		 if (!V3MobilePlusHelper.isV3MobilePlusUpToDate(host.webPage)) {
			 AlertDialog.Builder dlg = new AlertDialog.Builder(host.webPage);
			 dlg.setTitle(R.string.notice);
			 dlg.setMessage(R.string.mudule_install_check_message);
			 dlg.setPositiveButton(R.string.done, new RestartAppChromeListener(this));
			 dlg.show();
		 } else {
			 V3MobilePlusHelper.installV3MobilePlus(host.webPage);
			 V3MobilePlusHelper.startV3MobilePlus(host.webPage);
		 }
	 }

}
