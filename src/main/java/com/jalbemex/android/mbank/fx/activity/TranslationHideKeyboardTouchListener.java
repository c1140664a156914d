/*
 * Hides the translation calculator's keyboard while the user drags on the attached view.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.view.MotionEvent;
import android.view.View;

final class TranslationHideKeyboardTouchListener implements View.OnTouchListener {

	TranslationHideKeyboardTouchListener(TranslationCalculatorActivity activity)
	{
		this.activity = activity;
	}
	
	private TranslationCalculatorActivity activity;
	
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only a drag hides the keyboard, not a tap.
		if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			activity.inputMethodManager.hideSoftInputFromWindow(activity.amountEdit.getWindowToken(), 0);
		}
		// Returning false leaves the event unconsumed, so the view still scrolls and responds to
		// clicks.
		return false;
	}

}
