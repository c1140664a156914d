/*
 * Click handler that opens the AppConfigView settings screen from SubMenuListView and waits for
 * its result.
 */
package com.jalbemex.android.mbank;

import android.content.Intent;
import android.view.View;

import com.jalbemex.android.mbank.common.ServiceCodes;

final class OpenConfigListener2 implements View.OnClickListener {
	private SubMenuListView list;
	
	OpenConfigListener2(SubMenuListView subMenuListView) {
        this.list = subMenuListView;
	}
	
	// 앱 환경설정창을 띠운다.
	@Override
	public final void onClick(View clicked) {
        Intent actIntent = new Intent(list, AppConfigView.class);
		
        // The request code ServiceCodes.codeLogin comes back with the result in SubMenuListView's
        // onActivityResult.
        list.startActivityForResult(actIntent, ServiceCodes.codeLogin);
	}
}
