/*
 * Scrolls the My Menu strip one page right and sets the arrow images from the resulting page
 * number, mirroring MyMenuScrollBackListener with a step up instead of down.
 */
package com.jalbemex.android.mbank;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class MyMenuScrollForwardListener implements View.OnClickListener {
	private MyMenuSettingView menu;
	
	MyMenuScrollForwardListener (MyMenuSettingView menu) {
		this.menu = menu;
	}
	
	@Override
	public final void onClick(View v) {
		HorizontalScrollView hsv_MyMenus = (HorizontalScrollView)menu.findViewById(R.id.hsv_MyMenuLists);
		hsv_MyMenus.pageScroll(View.FOCUS_RIGHT);

		
		//set arrow
		ImageView img_LeftArrow = (ImageView)menu.findViewById(R.id.img_LeftArrow);
		ImageView img_RightArrow = (ImageView)menu.findViewById(R.id.img_RightArrow);

		
		LinearLayout li_MyMenuLists = (LinearLayout)hsv_MyMenus.findViewById(R.id.li_MyMenuLists);
		
		int hsv_width = hsv_MyMenus.getWidth();
		
		int hsv_ScrollX = hsv_MyMenus.getScrollX();
		
		int icon_num = li_MyMenuLists.getChildCount();

		int total_page = (icon_num/ 4);
		
		int current_page = 1;
		if (hsv_ScrollX > 0) {
			// Example: width 480 and scrollX 480 give page 2; with 12 icons, which make 3 pages,
			// the step below makes it 3 and hides the right arrow.
			current_page += hsv_ScrollX/hsv_width;
		}
		
		// Steps up only while below total_page, so the step never passes the last page.
		if (current_page < total_page) {
			current_page++;
		} 
		
		
		if (current_page == 1) {
			int res = hsv_MyMenus.getScrollX() - hsv_MyMenus.getWidth();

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
