/*
 * Turns a horizontal swipe on the menu list scroller into a one-page scroll and shows or hides the
 * left and right arrow images to match. On the first down or move of a gesture it records the
 * touch x, the view width, the scroll offset, the page count and the current page. On up it
 * compares the new x with the recorded one, scrolls a page in that direction and updates the
 * arrows from the recorded page. touchReady keeps the snapshot from being taken again until the
 * finger lifts.
 */
package com.jalbemex.android.mbank;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 터치리스너 처리클래스.
 *
 */
final class MenuScrollTouchListener implements View.OnTouchListener {

	private float downX;

	/**
	 * True between gestures; it is set false once a snapshot is taken and true again on up.
	 */
	private boolean touchReady;

	private int viewWidth;

	private int scrollX;

	private int currentPage;

	private int pageCount;

	private MyMenuSettingView settingView;

	/**
	 * 터치리스너 처리클래스 기본 생성자Constructor of touch listener class.
	 * 
	 * @param settingView
	 *            set view
	 */
	MenuScrollTouchListener(MyMenuSettingView settingView) {
		this.settingView = settingView;
		this.downX = 0;
		this.touchReady = true;
		this.viewWidth = 0;
		this.scrollX = 0;
		this.currentPage = 0;
		this.pageCount = 0;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (touchReady) {
				downX = event.getX();
				touchReady = false;

				HorizontalScrollView hSview = (HorizontalScrollView) view;
				LinearLayout hLayout = (LinearLayout) hSview.findViewById(R.id.li_MyMenuLists);
				viewWidth = hSview.getWidth();
				scrollX = hSview.getScrollX();
				// Four items make a page, with integer division: 10 items give 2 pages, and the
				// partial page is dropped.
				pageCount = hLayout.getChildCount() / 4;
				currentPage = 1;

				if (scrollX > 0) {
					// Pages are counted from 1: width 480 and offset 960 give page 960 / 480 + 1 =
					// 3.
					currentPage = (scrollX / viewWidth) + 1;
				}
			}
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Takes the same snapshot when the first event of the gesture seen here is a move
			// rather than a down.
			if (touchReady) {
				downX = event.getX();
				touchReady = false;

				HorizontalScrollView hSview = (HorizontalScrollView) view;
				LinearLayout hLayout = (LinearLayout) hSview.findViewById(R.id.li_MyMenuLists);
				viewWidth = hSview.getWidth();
				scrollX = hSview.getScrollX();
				pageCount = hLayout.getChildCount() / 4;
				currentPage = 1;

				if (scrollX > 0) {
					currentPage = (scrollX / viewWidth) + 1;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touchReady = true;

			ImageView imgLeft = (ImageView) settingView.findViewById(R.id.img_LeftArrow);
			ImageView imgRight = (ImageView) settingView.findViewById(R.id.img_RightArrow);

			HorizontalScrollView hSview = (HorizontalScrollView) view;
			float upX = event.getX();
			// Positive when the finger moved left, which scrolls right to the next page; zero
			// movement falls through and returns false.
			float moveX = this.downX - upX;
			int nextPageNumber = 1;

			if (moveX > 0) {
				hSview.pageScroll(View.FOCUS_RIGHT);

				viewWidth = hSview.getWidth();
				scrollX = hSview.getScrollX();
				hSview.getMaxScrollAmount();
				hSview.getWidth();

				nextPageNumber = this.currentPage;
				if (this.currentPage < this.pageCount) {
					nextPageNumber = this.currentPage + 1;
				}

				if (nextPageNumber == 1) {
					if (hSview.getScrollX() <= hSview.getWidth()) {
						imgLeft.setVisibility(View.INVISIBLE);
					}
				} else {
					imgLeft.setVisibility(View.VISIBLE);
				}

				if (nextPageNumber == this.pageCount) {
					imgRight.setVisibility(View.INVISIBLE);
				} else {
					imgRight.setVisibility(View.VISIBLE);
				}
				return true;
			} else if (moveX < 0) {
				hSview.pageScroll(View.FOCUS_LEFT);
				nextPageNumber = 1;

				if (this.currentPage > 1) {
					nextPageNumber = this.currentPage - 1;
				}

				if (nextPageNumber == 1) {
					if (hSview.getScrollX() <= hSview.getWidth()) {
						imgLeft.setVisibility(View.INVISIBLE);
					}
				} else {
					imgLeft.setVisibility(View.VISIBLE);
				}

				if (nextPageNumber == this.pageCount) {
					imgRight.setVisibility(View.INVISIBLE);
				} else {
					imgRight.setVisibility(View.VISIBLE);
				}

				return true;
			}
		}
		return false;
	}
}
