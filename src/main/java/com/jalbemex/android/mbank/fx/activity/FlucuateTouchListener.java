/*
 * Touch handler for FlucuateActivity's list flipper that advances it one page per press, choosing
 * slide directions from the page shown before the press.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class FlucuateTouchListener implements View.OnTouchListener {
	private FlucuateActivity activity;

	FlucuateTouchListener(FlucuateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		Log.d("chart", "onTouch" + activity.listPosition);
		if (v == activity.listFlipper) {
			// listPosition is refreshed from the flipper on every touch, before the action type is
			// checked.
			activity.listPosition = activity.listFlipper.getDisplayedChild();
			// Each press flips one page; move and up events do nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Page 0 slides out left with the next page entering from the right; pages 1 and 2
				// use the mirrored animations; any other index does not flip.
				if (activity.listPosition == 0) {
					activity.listFlipper.setOutAnimation(activity.slideToLeftSet);
					activity.listFlipper.setInAnimation(activity.slideFromRightSet);
					activity.listFlipper.showNext();
				} else if (activity.listPosition == 1) {
					activity.listFlipper.setOutAnimation(activity.slideToRightSet);
					activity.listFlipper.setInAnimation(activity.slideFromLeftSet);
					activity.listFlipper.showNext();
				} else if (activity.listPosition == 2) {
					activity.listFlipper.setOutAnimation(activity.slideToRightSet);
					activity.listFlipper.setInAnimation(activity.slideFromLeftSet);
					activity.listFlipper.showNext();
				}
			}
		}

		// Returning false leaves the event unconsumed.
		return false;
	}
}
