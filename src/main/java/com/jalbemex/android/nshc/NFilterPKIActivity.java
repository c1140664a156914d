/*
 * Certificate activity that feeds NFilter keypad results back to the password field or callback
 * set up by NFilterPasswordCreator. The creator and its listeners store either editText or
 * callBackRunner here before starting a keypad.
 */
package com.jalbemex.android.nshc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.lordara.android.sfilter.plugin.pki.PKIBasicActivity;
import com.lordara.android.sfilter.plugin.pki.PasswordTextCreator;

public class NFilterPKIActivity extends PKIBasicActivity {
	
	/**
	 * Target field for the next keypad result. When it is null, the result goes to callBackRunner
	 * instead.
	 */
	EditText editText = null;
	
	private String pendingValue = null;
	
	PasswordTextCreator.PasswordCallBackRunner callBackRunner = null;
	
	private PasswordTextCreator passwordCreator = new NFilterPasswordCreator(this);
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// requestCode is not examined, so every result reaching here is treated as keypad output.
    	super.onActivityResult(requestCode, resultCode, data);
    	// Success delivers the keypad's plaintext; any other result sends an empty string to the
    	// callback when no field is waiting, so the waiting caller is always answered.
    	if (resultCode == Activity.RESULT_OK) {
    		String value = data.getStringExtra("plaintxt");
    		
    		if (editText != null) {
 		    	SetTextAndSubmitRunnable runner = new SetTextAndSubmitRunnable(this, value);
 		    	editText.getHandler().post(runner);
    		} else if (callBackRunner != null) {
    			callBackRunner.callBack(value);
    		}
    	} else {
    		if (editText == null && callBackRunner != null)
    			callBackRunner.callBack("");
    	}
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The creator is registered before super.onCreate so it is already in place while the base
		// class sets up.
		PasswordTextCreator.setCreator(passwordCreator);
		super.onCreate(savedInstanceState);
	}
}
