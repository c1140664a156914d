package com.jalbemex.android.mbank.fx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.jalbemex.android.mbank.KEBMBank;

/**
 * Exit handler for the AR guide: starts the branch finder, shuts down the proxy client, stops the
 * mobile vaccine service, then ends the app.
 */
final class ExitAppConfirmListener implements DialogInterface.OnClickListener {
	
	ExitAppConfirmListener(ExchangeMapClickListener owner)
	{
		this.owner = owner;
	}
	
	private ExchangeMapClickListener owner;
	
	public void onClick(DialogInterface dialog, int which)
    {
    	//
		// 종료
		//
		ExchangeMapViewActivity.launchBranchFinder(owner.activity);
    	// Waits half a second after starting the finder before shutting down the proxy.
    	try { Thread.sleep(500L); } catch (InterruptedException e) { e.printStackTrace(); }
    	
    	if(KEBMBank.proxyClient != null)
    	{
    		// A failed shutdown is only logged; the reference is cleared either way so exit goes
    		// on.
    		try { KEBMBank.proxyClient.shutdown(); }
    		catch (Exception e) { Log.w("MainActivity", "SHTTPProxy shutdown error", e); }
    		KEBMBank.proxyClient = null;
    	}    	
    	
    	//
    	// 모바일 백신 종료
    	//
    	Intent intent = new Intent();
    	intent.setAction("com.android.ahnlabv3mobileplus.start");
    	intent.putExtra("V3MOBILEPLUS", "V3MOBILEPLUS_STOP");	// 백신종료
    	intent.putExtra("AHN_SKEY", "YOUR_AHN_SKEY");
    	owner.activity.startService(intent);
    	
    	// 화면종료		
        // Above API 7 restartPackage only stops background processes, so the exit flag and
        // finish() end the screens.
        KEBMBank.exitRequested = true;
        owner.activity.finish();
        android.app.ActivityManager manager = (android.app.ActivityManager)owner.activity.getSystemService(android.content.Context.ACTIVITY_SERVICE);        
        // restartPackage ends this app's processes, so nothing after this line can be relied on to
        // run.
        manager.restartPackage(owner.activity.getPackageName());
    }
}
