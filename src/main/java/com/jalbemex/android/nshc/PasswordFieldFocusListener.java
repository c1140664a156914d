/*
 * Opens the NFilter character keypad when its certificate password field gains focus, mirroring
 * KeypadClickListener for focus-event fields. It marks the field as NFilterPKIActivity's target,
 * clears it, hides the soft keyboard and starts the keypad with request code 2, so the activity
 * fills the field with the result. Focus loss and focus events from other views do nothing.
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

final class PasswordFieldFocusListener implements View.OnFocusChangeListener {

	private NFilterPasswordCreator creator;

	private EditText field;

	private String desc;

	private boolean numeric;

	PasswordFieldFocusListener(NFilterPasswordCreator creator, EditText field,
		String desc, boolean numeric) {
		this.creator = creator;
		this.field = field;
		this.desc = desc;
		this.numeric = numeric;
	}

	@Override
	public final void onFocusChange(View v, boolean isFocused) {
		// 활성화 되었을때.
		// 즉 v가 field이며 isFocused가 true일때만
		if (v.equals(field)
				&& isFocused == true) {

			// Setting editText before launch is what lets NFilterPKIActivity put the result into
			// this field.
			creator.activity.editText = field;
			field.setText("");
			field.setInputType(InputType.TYPE_NULL);

			Activity activity = creator.activity;
			InputMethodManager inputManager = (InputMethodManager) creator
					.activity.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (activity.getCurrentFocus() != null) {
				inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			if (field.getWindowToken() != null) {
				inputManager.hideSoftInputFromWindow(field
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			Intent keypad = null;

			// The numeric flag does not pick the keypad; it only affects the description below.
			keypad = new Intent(activity, NFilterChar.class);

			// Every branch sends len "40". desc is the given one, the default title for a
			// non-numeric field, or absent for a numeric field without desc.
			if (desc != null) {
				keypad.putExtra("desc", desc);
				keypad.putExtra("len", "40");
			} else if (!numeric) {
				keypad.putExtra("desc", "공인인증서 암호 입력");
				keypad.putExtra("len", "40");
			} else {
				keypad.putExtra("len", "40");
			}

			String keyurl = SHTTPSystemEnv.getProperty("NFilterE2EKEYURL");

			// When the key URL is missing, only a dialog is shown and no keypad opens.
			if (keyurl == null) {
				(new AlertDialog.Builder(activity))
						.setMessage("SHTTPSystemEnv.setProperty(\"NFilterE2EKEYURL\", String url)"
							+ " 를 호출하여 NFilter E2E 키를 지정하여야 합니다").setTitle(
								"구현 오류").show();
				return;
			}

			if (KEBMBank.loginId != null && KEBMBank.loginId.length() != 0) {
				keypad.putExtra("pubkey", KEBMBank.loginId);
			} else {
				keypad.putExtra("xmlurl", keyurl);
			}

			keypad.putExtra("package", creator.activity.getPackageName());

			activity.startActivityForResult(keypad, 2);
		}
	}

}
