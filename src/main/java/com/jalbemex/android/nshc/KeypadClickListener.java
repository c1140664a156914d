/*
 * Opens an NFilter secure keypad when a certificate password field is clicked. It marks the field
 * as NFilterPKIActivity's target, clears it, hides the soft keyboard and starts NFilterNum or
 * NFilterChar with request code 2. The activity's onActivityResult then posts the plaintext back
 * into the field. Nothing launches until SHTTPSystemEnv holds NFilterE2EKEYURL.
 */
package com.jalbemex.android.nshc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lordara.android.sfilter.core.SHTTPSystemEnv;
import com.jalbemex.android.mbank.KEBMBank;
import com.melvivio.nfilter.NFilterChar;
import com.melvivio.nfilter.NFilterNum;

final class KeypadClickListener implements View.OnClickListener {
	
	private NFilterPasswordCreator creator;

	private EditText field;
	
	private boolean numeric;

	private String desc;
	
	private int length;

	KeypadClickListener(NFilterPasswordCreator creator, EditText field, 
			boolean numeric, String desc, int length) {
		this.creator = creator;
		this.field = field;
		this.numeric = numeric;
		this.desc = desc;
		this.length = length;
	}

	@Override
	public final void onClick(View v) {
		// Setting editText here is what makes NFilterPKIActivity fill this field rather than call
		// the password callback.
		creator.activity.editText = field;
		field.setText("");
		// Keeps the system keyboard from opening for the field.
		field.setInputType(InputType.TYPE_NULL);
		
		Activity activity = creator.activity;
		InputMethodManager inputManager = (InputMethodManager) creator.activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null && activity.getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		if (inputManager != null && field.getWindowToken() != null) {
			inputManager.hideSoftInputFromWindow(field
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		Intent keypad = null;
		
		if (numeric) {
			keypad = new Intent(activity, NFilterNum.class);
		} else {
			keypad = new Intent(activity, NFilterChar.class);
		}

		// Example: numeric with desc null and length 6 gives len "6" and no desc. A character
		// field without desc gets the default title and len "40", whatever length says.
		if (desc != null) {
			keypad.putExtra("desc", desc);
			keypad.putExtra("len", String.valueOf(length));
		} else if (!numeric) {
			keypad.putExtra("desc", "공인인증서 암호 입력");
			keypad.putExtra("len", "40");
		} else {
			keypad.putExtra("len", String.valueOf(length));
		}
		
		String keyurl = SHTTPSystemEnv.getProperty("NFilterE2EKEYURL");
		
		// With the key URL missing, a dialog appears and no keypad starts, though the field has
		// already been cleared and set as the target.
		if ( keyurl == null) {
			(new AlertDialog.Builder(activity)).setMessage(
				"SHTTPSystemEnv.setProperty(\"NFilterE2EKEYURL\", String url)"
				+ " 를 호출하여 NFilter E2E 키를 지정하여야 합니다").setTitle("구현 오류").show();
			return;
		}
		
		// A non-empty loginId goes out as pubkey, and the key URL is then not sent.
		if (KEBMBank.loginId != null && KEBMBank.loginId.length() != 0) {
			keypad.putExtra("pubkey", KEBMBank.loginId);
		} else {
			keypad.putExtra("xmlurl", keyurl);
		}

		keypad.putExtra("package", creator.activity.getPackageName());
		
		activity.startActivityForResult(keypad, 2);
	}

}
