/*
 * Routes taps on FlucuateActivity's bottom menu by view id, and ignores any other id. Each button
 * opens one destination: the KEBMBank home, the site map, a help submenu, the configuration
 * screen, or an exit confirmation dialog whose buttons are the Flucuate exit listeners.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.jalbemex.android.mbank.AppConfigView;
import com.jalbemex.android.mbank.KEBMBank;
import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.SiteMapView;
import com.jalbemex.android.mbank.SubMenuListView;
import com.jalbemex.android.mbank.common.SelectionState;
import com.jalbemex.android.mbank.common.ServiceCodes;

final class FlucuateMenuClickListener implements View.OnClickListener {

	/**
	 * The field is package-visible and final because the exit listeners reach the activity through
	 * it.
	 */
	final FlucuateActivity activity;
    
	FlucuateMenuClickListener( FlucuateActivity activity ) {
		super();
		this.activity = activity;

	}

	public final void onClick( View view ) {
        Intent data;
		switch( view.getId() ) {
		case R.id.img_HomeMenu:
		{
			data = new Intent( this.activity, KEBMBank.class );
			// CLEAR_TOP plus SINGLE_TOP returns to the existing KEBMBank and finishes the screens
			// above it, rather than stacking a new home screen.
			data.addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP|
					Intent.FLAG_ACTIVITY_CLEAR_TOP
			);
			this.activity.startActivity( data );
		}
			break;

		case R.id.img_BMenuSiteMap:
		{
			data = new Intent( this.activity, SiteMapView.class );
			// The same service code is sent as the view extra and used as the request code, so the
			// result can be matched in onActivityResult.
			data.putExtra("com.jalbemex.android.mbank.view", ServiceCodes.codeOverseas);
			this.activity.startActivityForResult( data, ServiceCodes.codeOverseas );
			// Must follow startActivityForResult, because it overrides the transition of the
			// activity just started.
			activity.overridePendingTransition(R.anim.slide_from_down, R.anim.hold);
		}
			break;

		case R.id.img_BMenuHelpDesk:
		{
			data = new Intent(this.activity, KEBMBank.class);
			data.addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP|
							Intent.FLAG_ACTIVITY_CLEAR_TOP
			);
			// Home is brought to the front first, so the submenu opens on top of KEBMBank instead
			// of this screen.
			activity.startActivity(data);

			if (KEBMBank.menuData != null) {
				data = new Intent(this.activity, SubMenuListView.class);
				// Takes the title from the last entry of menuData.entries as the menu id, which
				// requires the list to hold at least one element whenever menuData is set.
				String menuId = ((SelectionState)KEBMBank.menuData.entries.get(KEBMBank.menuData.entries.size() - 1)).entry.title;
				data.putExtra("com.jalbemex.android.mbank.MID", menuId);
				activity.startActivity(data);
			}
		}
			break;

		case R.id.img_BMenuMyMenu:
		{
			data = new Intent(this.activity, AppConfigView.class);
			activity.startActivityForResult(data, ServiceCodes.codeLogin);
		}
			break;

		case R.id.img_BMenuAppExit:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			builder.setTitle("외환MBank 서비스를 종료합니다");
			// The builder passes this listener to both buttons so the confirm path can reach the
			// activity.
			builder.setPositiveButton("확인", new FlucuateExitConfirmListener(this));
			builder.setNegativeButton("취소", new FlucuateExitCancelListener(this));
			builder.show();
		}
			break;

		default:
			break;
		}

	}

}
