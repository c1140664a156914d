/*
 * Extends SHTTPWebView to keep a WebPageView and supply its own clients: the factory overrides
 * return ModuleCheckChromeClient and WebErrorViewClient, each given this view so they can reach
 * webPage through it.
 */
package com.jalbemex.android.mbank;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.lordara.android.sfilter.bridge.SHTTPWebView;
import com.lordara.android.sfilter.client.SHTTPClientProxy;

final class WebPageSfilterWebView
	extends SHTTPWebView {

	final WebPageView webPage;

	WebPageSfilterWebView(WebPageView view, Activity activity, SHTTPClientProxy proxy) {
		super(activity, proxy);
		webPage = view;
	}

	@Override
	protected final WebChromeClient createWebChromeClient(Activity activity, SHTTPWebView webview) {
		return new ModuleCheckChromeClient(this, activity);
	}

	@Override
	protected final WebViewClient createWebViewClient(Activity activity, SHTTPWebView webview) {
		return new WebErrorViewClient(this, activity, webview);
	}
}
