/*
 * Handles the positive button of the exit dialog opened by a MyCurrencyMenuListener, and ends the
 * app through owner.activity. On API level 8 and above it returns to KEBMBank with a finish
 * request. On older levels it shuts down the shared proxy, sends a service stop intent and
 * restarts the package.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.jalbemex.android.mbank.KEBMBank;

final class ExitAppConfirmListener2 implements DialogInterface.OnClickListener {

	private MyCurrencyMenuListener owner;

	ExitAppConfirmListener2(MyCurrencyMenuListener owner) {
		super();
		this.owner = owner;
	}


	public final void onClick(DialogInterface dialog, int which) {
        // Newer levels: exitRequested is set and KEBMBank is brought forward with the finish
        // extra, so the app ends from that activity.
        if (Build.VERSION.SDK_INT > 7)
        {
            KEBMBank.exitRequested = true;
            Intent reIntent = new Intent(this.owner.activity, KEBMBank.class);
            // With CLEAR_TOP plus SINGLE_TOP, the activities above KEBMBank are finished and the
            // existing instance receives this intent.
            reIntent.addFlags( 
                    Intent.FLAG_ACTIVITY_SINGLE_TOP|
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            );  
            reIntent.putExtra("com.jalbemex.android.mbank.appfinish", true);
            this.owner.activity.startActivity(reIntent);			
        }
        else
        {
            // A proxy shutdown exception is only logged so the service stop and restart below
            // still happen, and the static is reset to null regardless.
            if( KEBMBank.proxyClient != null ) {
                try {
                        KEBMBank.proxyClient.shutdown();
                } catch( Exception e ) {
                        Log.w("MainActivity", "SHTTPProxy shutdown error", e);
                }
                KEBMBank.proxyClient = null;
            }
            
            // The stop extra goes to the service before restartPackage ends this package's
            // processes.
            Intent mIntent = new Intent();
            mIntent.setAction("com.android.ahnlabv3mobileplus.start");
            mIntent.putExtra("V3MOBILEPLUS", "V3MOBILEPLUS_STOP");
            mIntent.putExtra("AHN_SKEY" , "AHN_SKEY_PLACEHOLDER");
            this.owner.activity.startService(mIntent);
            
            ((ActivityManager)this.owner.activity.getSystemService(Activity.ACTIVITY_SERVICE)).restartPackage(this.owner.activity.getPackageName());
        }
		
	}

}
