/*
 * Hides the soft keyboard when the editor reports the Done action. It uses the web page activity's
 * input method service.
 */
package com.jalbemex.android.mbank;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * WebPageKeyboardHandler Done button
 */

final class HideKeyboardOnDoneListener implements TextView.OnEditorActionListener {
	private WebPageKeyboardHandler screen;
	
	HideKeyboardOnDoneListener(WebPageKeyboardHandler screen) {
		this.screen = screen;
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		
		if (actionId == EditorInfo.IME_ACTION_DONE) {
	    	InputMethodManager imm = (InputMethodManager) screen.webPage.getSystemService(
	    			Context.INPUT_METHOD_SERVICE);
	    	// Flags of 0 hide the keyboard however it was shown.
	    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    	handled = true;
	    }
	    // Returning false for any other action leaves that action to the editor's default
	    // handling.
	    return handled;
	}
}
