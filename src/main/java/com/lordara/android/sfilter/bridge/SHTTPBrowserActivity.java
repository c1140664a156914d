package com.lordara.android.sfilter.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import org.apache.http.HttpHost;

/**
 * S-Filter/Android 소스를 이용하여 브라우저 예제를 구현합니다.<br>
 * 이 예제에서는 {@link SHTTPWebView}를 이용하여 브라우저 기능을 구현하고, Menu 대신 Tab Strip을 이용하여<br>
 * 브라우저 조작을 위한 버튼을 구성하였습니다.<br> 
 * 예제 소스에서는 "뒤로", "메인", "앞으로", "새로고침", "인증서 관리"의 탭이 제공되었습니다.<br>
 */
public class SHTTPBrowserActivity extends Activity {
	SHTTPWebView webView;
	TabHost tabHost;

	static final String BTN_BACK = "back";
	static final String BTN_HOME = "home";
	static final String BTN_FORWARD = "forward";
	static final String BTN_REFRESH = "refresh";
	static final String BTN_CERTMAN = "CERTMAN";

	/**
	 * Builds a vertical layout with the web view above a tab strip whose tabs serve as navigation
	 * buttons in place of a menu.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// The sample names no host: the system property sfilter.browser.host gives it (default "", which
			// HttpHost refuses, so the activity stays empty).
			webView = new SHTTPWebView(this, new SHTTPWebViewConfig(new HttpHost(System.getProperty("sfilter.browser.host", ""))));
			tabHost = new TabHost(this);
			LinearLayout layout = new LinearLayout(this);
			webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tabHost.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			layout.addView(webView, 0);
			layout.addView(tabHost, 1);
			layout.setOrientation(LinearLayout.VERTICAL);
			setContentView(layout);
			
			// The listener below matches on these tab ids, so a tab id and its constant must be
			// changed together.
			tabHost.addTab(tabHost.newTabSpec(BTN_BACK).setIndicator("뒤로"));
			tabHost.addTab(tabHost.newTabSpec(BTN_HOME).setIndicator("메인"));
			tabHost.addTab(tabHost.newTabSpec(BTN_FORWARD).setIndicator("앞으로"));
			tabHost.addTab(tabHost.newTabSpec(BTN_REFRESH).setIndicator("새로"));
			tabHost.addTab(tabHost.newTabSpec("certman").setIndicator("인증서관리"));
			
			// This fires only when the selected tab changes, so choosing the tab that is already
			// selected does nothing.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				public void onTabChanged(String tabId) {
					if (BTN_BACK.equals(tabId)) {
						webView.goBack();
					} else if (BTN_HOME.equals(tabId)) {
						// This goes through SHTTPWebView.loadUrl, which rewrites the path to a
						// proxy address before loading.
						webView.loadUrl("/");
					} else if (BTN_FORWARD.equals(tabId)) {
						webView.goForward();
					} else if (BTN_REFRESH.equals(tabId)) {
						webView.reload();
					} else if (BTN_CERTMAN.equals(tabId)) {
						// do nothing
					}
				}
			});
		} catch (Exception ex) {

		}
	}
}
