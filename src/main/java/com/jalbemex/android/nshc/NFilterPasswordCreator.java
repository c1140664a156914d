/*
 * Password-field factory for NFilterPKIActivity that sends certificate password entry to NFilter
 * secure keypads. Fields it builds get either KeypadClickListener, or KeypadClickListenerUnchecked
 * plus PasswordFieldFocusListener, and each of these writes the shared activity's editText.
 * _callBackPassword instead stores a callback runner. Each launch uses startActivityForResult with
 * request code 2, and the activity's onActivityResult delivers the plaintext.
 */
package com.jalbemex.android.nshc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lordara.android.sfilter.core.SHTTPSystemEnv;
import com.lordara.android.sfilter.plugin.pki.PasswordTextCreator;
import com.jalbemex.android.mbank.KEBMBank;
import com.melvivio.nfilter.NFilterChar;
import com.melvivio.nfilter.NFilterNum;

final class NFilterPasswordCreator extends PasswordTextCreator {

	/**
	 * Shared with the listeners, which set its editText and read its package name and system
	 * services.
	 */
	final NFilterPKIActivity activity;
	
    NFilterPasswordCreator(NFilterPKIActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final void _callBackPassword(Context context, boolean numPassword,
            String desc, int length, PasswordCallBackRunner runner) {
		// Clearing editText makes the activity send the result to the runner. A null runner leaves
		// the earlier target in place.
		if (runner != null) {
			activity.callBackRunner = runner;
			activity.editText = null;
		}
		
		Intent keypad = null;
		
		Activity activity = this.activity;
			
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		if (activity.getCurrentFocus() != null)
			inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		
		if (numPassword) {
			keypad = new Intent(activity, NFilterNum.class);
		} else {
			keypad = new Intent(activity, NFilterChar.class);
		}
		
		// Unlike the click listeners, this sends len as the passed length every time, and sends
		// desc even when it is null.
		keypad.putExtra("len", String.valueOf(length));
		keypad.putExtra("desc", desc);
		
		String keyurl = SHTTPSystemEnv.getProperty("NFilterE2EKEYURL");
		
		// With no key URL a dialog is shown and nothing launches, so this call never reaches the
		// runner.
		if ( keyurl == null) {
			(new AlertDialog.Builder(activity)).setMessage(
				"SHTTPSystemEnv.setProperty(\"NFilterE2EKEYURL\", String url)"
				+ " 를 호출하여 NFilter E2E 키를 지정하여야 합니다").setTitle("구현 오류").show();
			return;
		}
		
		if (KEBMBank.loginId != null && KEBMBank.loginId.length() != 0) {
			keypad.putExtra("pubkey", KEBMBank.loginId);
		} else {
			keypad.putExtra("xmlurl", keyurl);
		}
		keypad.putExtra("package", this.activity.getPackageName());
		
		activity.startActivityForResult(keypad, 2);
	}

	@Override
	protected final EditText getKRPKIPasswordField(final Context context,
            final boolean numPassword, final String desc, final int length) {
		EditText field = super.getKRPKIPasswordField(context, numPassword, desc, length);

		// Keeps the system keyboard away; only a click opens the keypad.
		field.setInputType(InputType.TYPE_NULL);
		field.setOnClickListener(new KeypadClickListener(this,
			field, numPassword, desc, length));
		
		return field;
	}

	@Override
	protected final EditText getKRPKIPasswordFocusEventField(
	    final Context context, final boolean numPassword,
	    final String desc, final int length) {
		// The base field comes from super.getKRPKIPasswordField, the same as in the click-only
		// variant; only the listeners differ.
		EditText field = super.getKRPKIPasswordField(context, numPassword, desc, length);

		field.setInputType(InputType.TYPE_NULL);
		field.setOnClickListener(new KeypadClickListenerUnchecked(this,
			field, numPassword, desc, length));
		field.setOnFocusChangeListener(new PasswordFieldFocusListener(this,
				field, desc, numPassword));

		return field;
	}

}
