package com.jalbemex.android.mbank.fx.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hides the soft keyboard while the user drags anywhere on the translation calculator screen.
 */
final class TranslationHideKeyboardTouchListener implements View.OnTouchListener {

	TranslationHideKeyboardTouchListener(TranslationCalculatorActivity activity)
	{
		this.activity = activity;
	}
	
	private TranslationCalculatorActivity activity;
	
	public boolean onTouch(View v, MotionEvent event)
	{
		// Action value 2 is MotionEvent.ACTION_MOVE, so only a drag hides the keyboard, not a tap.
		if(event.getAction() == 2)
		{
			activity.inputMethodManager.hideSoftInputFromWindow(activity.amountEdit.getWindowToken(), 0);
		}
		// Returning false leaves the touch unconsumed, so scrolling and clicks still reach the
		// view.
		return false;
	}

}
