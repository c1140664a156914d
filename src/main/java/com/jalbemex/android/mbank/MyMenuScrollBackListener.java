/*
 * Scrolls the My Menu horizontal strip one page left, then recomputes which page is showing to set
 * the left and right arrow images. A page holds four icons.
 */
package com.jalbemex.android.mbank;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class MyMenuScrollBackListener implements View.OnClickListener {
	private MyMenuSettingView menu;
	
	MyMenuScrollBackListener(MyMenuSettingView menu) {
		this.menu = menu;
	}
	
	@Override
	public final void onClick(View clicked) {
		HorizontalScrollView hsv_MyMenus = (HorizontalScrollView)menu.findViewById(R.id.hsv_MyMenuLists);
		hsv_MyMenus.pageScroll(View.FOCUS_LEFT);
		
		//set arrow
		ImageView img_LeftArrow = (ImageView)menu.findViewById(R.id.img_LeftArrow);
		ImageView img_RightArrow = (ImageView)menu.findViewById(R.id.img_RightArrow);
		
		LinearLayout li_MyMenuLists = (LinearLayout)hsv_MyMenus.findViewById(R.id.li_MyMenuLists);
		
		HorizontalScrollView hsv_MyMenu = (HorizontalScrollView)menu.findViewById(R.id.hsv_MyMenuLists);
		
		int hsv_width = hsv_MyMenu.getWidth();
		
		int hsv_ScrollX = hsv_MyMenu.getScrollX();
		
		int icon_num = li_MyMenuLists.getChildCount();
		
		// Integer division at four icons per page: 12 icons give 3 pages, 10 icons give 2.
		int total_page = icon_num/ 4;
		
		int current_page = 1;
		if (hsv_ScrollX > 0) {
			// Example: width 480 and scrollX 960 give page 3; the step below then makes it 2.
			current_page += hsv_ScrollX/hsv_width;
		}
		
		if (current_page > 1) {
			--current_page;
		}
		
		// On page 1 the left arrow hides only when scrollX is at most one width; otherwise its
		// visibility is left as it was.
		if (current_page == 1) {
			int res = hsv_MyMenu.getScrollX() - hsv_MyMenu.getWidth();

			if(res <= 0) {
				img_LeftArrow.setVisibility(View.INVISIBLE);
			}
		} else {
			img_LeftArrow.setVisibility(View.VISIBLE);
		}
		
		if (current_page == total_page) {
			img_RightArrow.setVisibility(View.INVISIBLE);
		} else {
			img_RightArrow.setVisibility(View.VISIBLE);
		}
	}
}
