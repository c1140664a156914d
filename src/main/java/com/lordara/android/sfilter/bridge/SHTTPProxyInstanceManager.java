/*
 * Keeps one started SHTTPClientProxy per connection host in a process-wide table. startSHTTPProxy
 * creates, configures and starts a proxy only when its host has none yet, shutdownProxy takes it
 * out and shuts it down, and toSHTTPProxyUrl rewrites a URL through the proxy registered under
 * that exact string.
 */
package com.lordara.android.sfilter.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.lordara.android.sfilter.client.SHTTPClientProxy;
import com.lordara.android.sfilter.core.SHTTPClientPlugin;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

/**
 * S-HTTP 프록시 관리자
 * 이 클래스는 {@code SHTTPClientProxy}에 대한 정적 해시테이블의 등록과 프록시 종료를 관리한다.
 * 
 */
class SHTTPProxyInstanceManager {
	/**
	 * Proxies are keyed by the connection host string; shutdownProxy removes the entry from the
	 * table.
	 */
	static Hashtable<String, SHTTPClientProxy> STATIC_TABLE = new Hashtable<String, SHTTPClientProxy>();

	static void shutdownProxy(String baseURL) throws IOException {
		SHTTPClientProxy proxy = STATIC_TABLE.remove(baseURL);
		if (proxy != null) {
			proxy.shutdown();
		}
	}

	static void startSHTTPProxy(SHTTPWebViewConfig config, Activity activity, WebView webView) throws IOException {
		SHTTPClientProxy proxy = STATIC_TABLE.get(config.getConnHost().toString());

		// A later call for the same host keeps the existing proxy, with its plugins and its
		// Activity and WebView params unchanged.
		if (proxy == null) {
			proxy = new SHTTPClientProxy(config);
			List<SHTTPClientPlugin> list = config.getPluginList();

			for (int i = 0; i < list.size(); i++)
				proxy.getPluginManager().addPlugin(list.get(i));

			proxy.getPluginManager().setParam("Activity", activity);
			proxy.getPluginManager().setParam("WebView", webView);
			proxy.startup();
			
			// Stored only after startup returns, so a proxy whose startup throws is never
			// registered.
			STATIC_TABLE.put(config.getConnHost().toString(), proxy);
		}
	}

	static String toSHTTPProxyUrl(String baseUrl) {
		SHTTPClientProxy proxy = STATIC_TABLE.get(baseUrl);

		if (proxy != null) {
			return proxy.toShttpUrl(baseUrl);
		} else {
			return baseUrl;
		}
	}
}
