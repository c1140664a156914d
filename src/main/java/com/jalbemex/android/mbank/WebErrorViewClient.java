/*
 * Web view client for the WebPageSfilterWebView's page, on top of DefaultSHTTPWebViewClient. It
 * replaces the handling of error code -7 with a dialog. Before a URL loads, it sends call?
 * requests to the page's host plugin and blocks tel: links while KEBMBank.noticeShown is false.
 */
package com.jalbemex.android.mbank;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.webkit.WebView;

import com.lordara.android.sfilter.bridge.DefaultSHTTPWebViewClient;
import com.lordara.android.sfilter.bridge.SHTTPWebView;

final class WebErrorViewClient extends DefaultSHTTPWebViewClient {
	final WebPageSfilterWebView host;
	WebErrorViewClient(WebPageSfilterWebView webPageSfilterWebView, Activity activity, SHTTPWebView wv) {
		super(activity, wv);
		this.host = webPageSfilterWebView;
	
	}

	//2. 수신 오류 처리
	 @Override
	 public final void onReceivedError(WebView view, int errCode, String description, String failingUrl) {
		 Log.d("WebPageView", "DEBUG - onReceivedError errCode [" + errCode + "]");
		 // Only -7 gets this dialog, whose OK button uses CloseWebViewDialogListener; every other
		 // code goes to the superclass.
		 if (errCode == -7) {
			 // alert를 출력한다.
			 AlertDialog.Builder dlg = new AlertDialog.Builder(host.webPage);
			 dlg.setTitle("통신오류");
			 dlg.setMessage("거래 결과 데이터 수신에 실패했습니다.\n최종 거래 결과를 반드시 조회 하신 후 거래처리여부를 확인해 주시기 바랍니다.");
			 dlg.setPositiveButton("확인", new CloseWebViewDialogListener(this));
			 dlg.show();
		 } else {
			 // 기존 처리
			 super.onReceivedError(view, errCode, description, failingUrl);
   	}
	}

	//3. 페이지 컨트롤 url 나눔
	 @Override
	 public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		 // Keeps the text after the last slash; with no slash, lastIndexOf gives -1, so the whole
		 // URL is kept, as in "tel:123".
		 String urlPostfix = url.substring(url.lastIndexOf('/') + 1);
  
		 if (urlPostfix.startsWith("call?")) {
			 return (host.webPage.hostPlugin.getOverrideHandler().shouldOverrideUrlLoading(view, url));
		 } else if (urlPostfix.startsWith("tel:") == true && KEBMBank.noticeShown == false) {
			 // true consumes the URL, so the WebView does not load it and nothing else runs.
			 return true;
		 }
  
		 return super.shouldOverrideUrlLoading(view, url);
	 }

}
