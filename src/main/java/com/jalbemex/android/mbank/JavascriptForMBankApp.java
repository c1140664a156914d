/*
 * Bridges JavaScript on pages shown in WebPageView to the app under the name "android". Its
 * methods post title, step and keyboard requests as messages to the page's stepHandler, close the
 * page, or open the exchange map screen.
 */
package com.jalbemex.android.mbank;

import android.content.Intent;
import android.util.Log;

import com.jalbemex.android.mbank.fx.activity.ExchangeMapViewActivity;

/**
 * 웹페이지의 자바스크립트에서 호출하는 앱 연동 인터페이스
 */
public class JavascriptForMBankApp {
	private WebPageView webPage;
	
	public JavascriptForMBankApp(WebPageView page) {
		this.webPage = page;
	}
	
	public void SetKeyBoard(int keyboardEvent) {
    	Log.i("WebPageView", "INFO - JavaScript Call [SetKeyBoard]");
    	// Sent as message 2 with the keyboard code boxed as the object, so the handler's thread,
    	// not the JavaScript bridge thread, acts on it.
    	webPage.stepHandler.sendMessage(webPage.stepHandler.obtainMessage(2, new Integer(keyboardEvent)));
	}
	
	public void CloseWebPage() {
    	Log.i("WebPageView", "INFO - JavaScript Call [CloseWebPage]");
		webPage.finish();
	}
	
	public void HomeMenu() {
	}

	public void TopMenu(String hostUrl, String svcUrl) {
	}

	public void SubMenu(String callBack) {
	}
	
	public void SetCurrentStep(String mainTitle, int count, int step) {
    	Log.i("WebPageView", "INFO - JavaScript Call [SetCurrentStep](" + mainTitle + ")" + count + ")(" + step + ")");
    	// Message 1 carries count in arg1, step in arg2 and the title as its object.
    	webPage.stepHandler.sendMessage(webPage.stepHandler.obtainMessage(1, count, step, mainTitle));
	}
	
	public void ExitApp() {
	}
	
	public void ExchangeMapView(String id) {
		// Null ids and ids shorter than four characters are ignored with no feedback.
		if(id != null && id.length() >= 4 ){
			Intent intent = new Intent(webPage, ExchangeMapViewActivity.class);
			intent.putExtra("ExchangeId", id);
			webPage.startActivity(intent);
		}
	}

}
