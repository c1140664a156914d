/*
 * Puts keypad plaintext into NFilterPKIActivity's current editText and fires IME_ACTION_DONE on
 * it, as if the user had pressed done. The field is read when run executes, not when the runnable
 * is posted.
 */
package com.jalbemex.android.nshc;

import android.view.inputmethod.EditorInfo;

final class SetTextAndSubmitRunnable implements Runnable {

	private NFilterPKIActivity activity;
	
	private String text;

	SetTextAndSubmitRunnable(NFilterPKIActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run() {
		activity.editText.setText(text);
		activity.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

}
