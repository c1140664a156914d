/*
 * Hides the soft keyboard attached to the given WebView's window. NFilterPlugin.handleCallUrl
 * posts it ahead of other queued messages when a page asks for a keypad, then starts the keypad
 * activity. HIDE_NOT_ALWAYS leaves open a keyboard that was shown forcibly.
 */
package com.jalbemex.android.nshc;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

final class HideKeypadRunnable implements Runnable {

	private NFilterPlugin plugin;
	
	private Activity activity;
	
	private WebView webView;

	HideKeypadRunnable(NFilterPlugin plugin, Activity activity, WebView webView) {
		this.plugin = plugin;
		this.activity = activity;
		this.webView = webView;
	}

	@Override
	public final void run() {
		InputMethodManager imm 
			= (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// hide keypad
		imm.hideSoftInputFromWindow(webView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
