/*
 * Handles a click on the theme option of the config screen. It sets the My Menu option image to
 * its over drawable and the theme image to its plain drawable, then sets the static
 * AppConfigView.startView to 1.
 */
package com.jalbemex.android.mbank;

import android.view.View;
import android.widget.ImageView;

/**
 * AppConfigView ThemeSelectClickListener
 */

final class ThemeSelectClickListener implements View.OnClickListener {
	private ImageView myMenuSelectImage;
	private ImageView themeSelectImage;
	private AppConfigView configView;
	
	ThemeSelectClickListener(AppConfigView view) {
		this.configView = view;
		// Both views are looked up once here, so the config activity must already have its layout
		// set when this listener is built.
		myMenuSelectImage = (ImageView) configView.findViewById(R.id.img_MyMenuSelect);
		themeSelectImage = (ImageView) configView.findViewById(R.id.img_ThemeSelect);
	}
	
	@Override
	public final void onClick(View v) {
		myMenuSelectImage.setImageResource(R.drawable.depth2_list_option_list1_1_over);
		themeSelectImage.setImageResource(R.drawable.depth2_list_option_list1_2);
		
		// The field is static, so this value is shared by all code that reads
		// AppConfigView.startView.
		AppConfigView.startView = 1;
	}
}
