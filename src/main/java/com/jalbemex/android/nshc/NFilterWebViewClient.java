/*
 * WebViewClient that hands NFilter page requests to NFilterPlugin and leaves other URLs to default
 * handling.
 */
package com.jalbemex.android.nshc;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class NFilterWebViewClient extends WebViewClient {
	private NFilterPlugin plugin;

	public NFilterWebViewClient(NFilterPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		String path = url.substring(url.lastIndexOf('/') + 1);
		String xmlurl = plugin.xmlUrl;
		String filexmlname = (xmlurl == null) ? null : xmlurl.substring(xmlurl.lastIndexOf('/') + 1);
		boolean result = false;

		// Example: with xmlUrl ending "/keys/k.xml", a URL whose last segment starts with "k.xml"
		// or "call?" goes to handleCallUrl. That method returns true, so the WebView does not load
		// it.
		if ((!path.startsWith("call?")) && (filexmlname == null || !path.startsWith(filexmlname))) { 
			result = super.shouldOverrideUrlLoading(view, url);
		} else {
			result = plugin.handleCallUrl(url, plugin.xmlUrl, plugin.pubKey);
		}

		return result;
	}
}
