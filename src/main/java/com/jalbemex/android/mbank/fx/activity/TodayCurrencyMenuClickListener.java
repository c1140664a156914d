/*
 * Routes taps on TodayCurrencyActivity's bottom menu by view id, and ignores any other id. Each
 * button opens one destination: the KEBMBank home, the site map, a help submenu, the configuration
 * screen, or an exit confirmation dialog wired to the TodayCurrency exit listeners.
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

final class TodayCurrencyMenuClickListener implements View.OnClickListener {

	/**
	 * The field is package-visible and final because TodayCurrencyExitConfirmListener reads the
	 * activity through it.
	 */
	final TodayCurrencyActivity activity;
    
	TodayCurrencyMenuClickListener( TodayCurrencyActivity activity ) {
		super();
		this.activity = activity;

	}

	public final void onClick( View view ) {
        Intent data;
		switch( view.getId() ) {
		case R.id.img_HomeMenu: {
			data = new Intent( this.activity, KEBMBank.class );
			// The combined flags return to the existing KEBMBank and finish the activities above
			// it, instead of pushing another home screen.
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
            // codeCard is sent both as the view extra and as the request code, so onActivityResult
            // can match the reply from the site map.
            data.putExtra("com.jalbemex.android.mbank.view", ServiceCodes.codeCard);
            this.activity.startActivityForResult( data, ServiceCodes.codeCard );
            // This must come right after the start call, because it sets the transition for the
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
	        // Home is started before the submenu so that the submenu sits on top of KEBMBank
	        // rather than on this screen.
	        activity.startActivity(data);

	        if (KEBMBank.menuData != null) {
				data = new Intent(this.activity, SubMenuListView.class);
				// The menu id is the title of the last entry in menuData.entries, so the list must
				// not be empty whenever menuData is non-null.
				String menuId = ((SelectionState)KEBMBank.menuData.entries.get(KEBMBank.menuData.entries.size() - 1)).entry.title;
				data.putExtra("com.jalbemex.android.mbank.MID", menuId);
				activity.startActivity(data);
			}
		}
			break;
			
		case R.id.img_BMenuMyMenu:
		{
			data = new Intent(this.activity, AppConfigView.class);
			// Uses the login service code as the request code for the configuration screen.
			activity.startActivityForResult(data, ServiceCodes.codeLogin);
		}
			break;
			
		case R.id.img_BMenuAppExit:
		{
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle("외환MBank 서비스를 종료합니다");
            // The builder passes this listener so the confirm handler can reach the activity when
            // it ends the app.
            builder.setPositiveButton("확인", new TodayCurrencyExitConfirmListener(this));
            builder.setNegativeButton("취소", new TodayCurrencyExitCancelListener(this));
            builder.show();
		}
			break;
					
		default:
			break;
		}

	}

}
