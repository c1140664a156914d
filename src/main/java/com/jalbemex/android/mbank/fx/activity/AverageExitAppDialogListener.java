/*
 * Ends the app when the user confirms the exit dialog, using one of two paths chosen by API level.
 * On level 8 and later, it sets the shared exitRequested flag and brings KEBMBank to the front
 * with a finish extra. On older levels, it shuts down the shared proxy client, asks the mobile
 * vaccine service to stop, and restarts the package.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.jalbemex.android.mbank.KEBMBank;

final class AverageExitAppDialogListener implements DialogInterface.OnClickListener {

	AverageExitAppDialogListener(TranslationCalculatorMenuListener owner)
	{
		this.owner = owner;
	}
	
	private TranslationCalculatorMenuListener owner;
	
	public void onClick(DialogInterface dialog, int which)
    {
    	// SDK_INT above 7 means API level 8 or later, where this code leaves the shutdown to
    	// KEBMBank instead of killing the package here.
    	if (android.os.Build.VERSION.SDK_INT > 7){
    		//
    		// 종료
    		//
    		KEBMBank.exitRequested = true;
    		
    		// exit the application intent
    		Intent intent = new Intent(owner.activity, KEBMBank.class); 
    		// CLEAR_TOP with SINGLE_TOP reuses the existing KEBMBank instance and removes every
    		// activity stacked above it.
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		intent.putExtra("com.jalbemex.android.mbank.appfinish", true);
    		owner.activity.startActivity(intent);
    	} else {
	    	//
			// 종료
			//
			if(KEBMBank.proxyClient != null)
	    	{
	    		// A failed shutdown is only logged, so the exit continues and the field below is
	    		// still cleared.
	    		try { KEBMBank.proxyClient.shutdown(); }
	    		catch (Exception e) { Log.w("MainActivity", "SHTTPProxy shutdown error", e); }
	    		KEBMBank.proxyClient = null;
	    	}
	    	
	    	//
	    	// 모바일 백신 종료
	    	//
	    	Intent intent = new Intent();
	    	// The action is named "start", but the STOP value in the extra below is what asks the
	    	// service to stop.
	    	intent.setAction("com.android.ahnlabv3mobileplus.start");
	    	intent.putExtra("V3MOBILEPLUS", "V3MOBILEPLUS_STOP");	// 백신종료
	    	intent.putExtra("AHN_SKEY", "YOUR_AHN_SKEY");
	    	owner.activity.startService(intent);
	    	
	    	// 화면종료		
	        android.app.ActivityManager manager = (android.app.ActivityManager)owner.activity.getSystemService(android.content.Context.ACTIVITY_SERVICE);        
	        // The package restart is the last step, so the proxy shutdown and the vaccine stop
	        // request are issued before the process goes away.
	        manager.restartPackage(owner.activity.getPackageName());
    	}	                  
    }
}
