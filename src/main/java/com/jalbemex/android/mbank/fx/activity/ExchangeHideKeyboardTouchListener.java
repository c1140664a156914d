package com.jalbemex.android.mbank.fx.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hides the keyboard while the user drags on the exchange calculator screen.
 */
final class ExchangeHideKeyboardTouchListener implements View.OnTouchListener {

	ExchangeHideKeyboardTouchListener(ExchangeCalculatorActivity activity)
	{
		this.activity = activity;
	}
	
	private ExchangeCalculatorActivity activity;
	
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only a drag hides the keyboard, so a plain tap leaves it up.
		if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			activity.inputMethodManager.hideSoftInputFromWindow(activity.amountEdit.getWindowToken(), 0);
		}
		// Returns false so the event still reaches the views for scrolling and clicks.
		return false;
	}
	    
}
