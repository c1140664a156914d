/*
 * Click handler on AppConfigView that swaps the two option images and sets AppConfigView.startView
 * to 2, which SaveStartViewListener later saves.
 */
package com.jalbemex.android.mbank;

import android.view.View;
import android.widget.ImageView;

final class ThemeSelectListener implements View.OnClickListener {
	private AppConfigView config;
	private ImageView myMenuSelectImage;
	private ImageView themeSelectImage;
	
	ThemeSelectListener(AppConfigView config) {
		this.config = config;
		
		// Looked up once here, so the listener must be built after config's content view is set,
		// or these fields are null.
		this.myMenuSelectImage = (ImageView)this.config.findViewById(R.id.img_MyMenuSelect);
		this.themeSelectImage = (ImageView)this.config.findViewById(R.id.img_ThemeSelect);
	}
	
	@Override
	public final void onClick(View clicked) {
		this.myMenuSelectImage.setImageResource(R.drawable.depth2_list_option_list1_1);
		this.themeSelectImage.setImageResource(R.drawable.depth2_list_option_list1_2_over);
		
		AppConfigView.startView = 2;
	}
}
