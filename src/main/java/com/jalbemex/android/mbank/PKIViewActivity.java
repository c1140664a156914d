/*
 * Certificate screen built on NFilterPKIActivity. It supplies this app's resource class and turns
 * on the token-limit reset property.
 */
package com.jalbemex.android.mbank;

import android.os.Bundle;

import com.jalbemex.android.resources.NFilterResources;
import com.jalbemex.android.nshc.NFilterPKIActivity;

public class PKIViewActivity extends NFilterPKIActivity {

	public void onCreate(Bundle icicle) {
		this.setResourceClass(NFilterResources.class);
		super.onCreate(icicle);
	}

	public void setDefaultProperties() {
		// Base defaults are applied first, so this property overrides them.
		super.setDefaultProperties();
		this.setProperty(NFilterPKIActivity.LOADTOKEN_LIMITOVER_RESETFLAG, "true");
	}
}
