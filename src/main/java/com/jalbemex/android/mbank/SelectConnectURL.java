/*
 * Returns the connection host without showing anything. It finishes inside onCreate with RESULT_OK
 * and KEBMBank.baseUrl in the hosturl extra.
 */
package com.jalbemex.android.mbank;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class SelectConnectURL extends Activity {
	
	private String[] hostUrls =
		{
			"172.16.1.97",
			"203.0.113.97",
			"spb.bank.example",
			"203.0.113.133:8080"
		};
	
	private SharedPreferences prefs = null;
	private String lastUrl = "";

	/** Called when the activity is first created. */
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent i = getIntent();
        // The incoming intent is reused as the result, so the caller also gets back any extras it
        // sent.
        i.putExtra("com.jalbemex.android.mbank.hosturl", KEBMBank.baseUrl);
        setResult(RESULT_OK, i);
		this.finish();
    }
}
