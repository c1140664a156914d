/*
 * Builds a vertical form of three labelled password rows (old, new, confirm) on top of
 * PasswordConfirmView, and checks the new password against a minimum length and a digit rule. The
 * constructor stores the rules. onCreate is the only place the three fields are assigned, so
 * getInputResult and both getters need it to have run first. Pressing Done or Enter in the confirm
 * field dismisses the dialog, when one is set, and then fires the click listener with which 0.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordara.android.sfilter.core.Logger;
import com.lordara.android.sfilter.plugin.pki.PasswordTextCreator;

public class PasswordSetView extends PasswordConfirmView {
	
	/**
	 * Label texts for the old, new and confirm rows, read by index 0, 1 and 2 in onCreate.
	 */
	private static final String[] messages;
	static{
		
		String[] arrayOfString = new String[3];
		arrayOfString[0] = "".intern();
		arrayOfString[1] = "".intern();
		arrayOfString[2] = "".intern();
		messages = arrayOfString;
	}
	
	/**
	 * Result codes returned by getInputResult: OK_INPUT is 1, NO_INPUT is 0, and every failure
	 * code is negative.
	 */
	public static final int NO_INPUT = 0;
	public static final int OK_INPUT = 1;
	public static final int NOTMATCH_INPUT = -2;
	public static final int NOTINCLUDE_CHARACTER = -3;
	public static final int NOTENOUGH_INPUTSIZE = -4;

	public PasswordSetView(Context context, DialogInterface.OnClickListener onClick, 
			int minLength, boolean requireNumeric) {
		// The field initializers below run after super returns and before these assignments, so
		// the constructor arguments win over the defaults of 0 and false.
		super(context, onClick);
		this.minLength = minLength;
		this.requireNumeric = requireNumeric;
	}
	
	int minLength = 0;
	boolean requireNumeric = false;
	EditText oldPasswordField, newPasswordField, confirmPasswordField;
	
	/**
	 * Checks run in a fixed order: blank, then match, then length, then the digit rule. For
	 * example, with minLength 4, "abc"/"abc" gives NOTENOUGH_INPUTSIZE, while "ab"/"abx" gives
	 * NOTMATCH_INPUT because the match test comes first.
	 */
	public int getInputResult() {
		String newPassword = newPasswordField.getText().toString();
		String confirmPassword = confirmPasswordField.getText().toString();
		
		// Only this test trims, so whitespace-only entries count as no input even when they
		// differ, such as two spaces against one space.
		if (newPassword.trim().equals("") && confirmPassword.trim().equals("")) {
			return NO_INPUT;
		} else if (!newPassword.equals(confirmPassword)) {
			return NOTMATCH_INPUT;
		} else {
			// Length is measured on the untrimmed text, so spaces count toward minLength.
			if (newPassword.length() >= minLength) {
				// set once any character is not a digit
				boolean hasNonDigit = false;
				// Character.isDigit accepts any Unicode digit, not just 0 to 9, and the scan
				// always visits every character.
				for (int i = 0; i < newPassword.length(); i++) {
					if (!Character.isDigit(newPassword.charAt(i))) {
						hasNonDigit = true;
					}
				}
				// With requireNumeric set, a password made only of digits, such as "1234", returns
				// NOTINCLUDE_CHARACTER, while "12a4" passes. With it unset, the scan has no effect
				// on the result.
				if (requireNumeric && !hasNonDigit) return NOTINCLUDE_CHARACTER;
				return OK_INPUT;
			} else {
				return NOTENOUGH_INPUTSIZE;
			}
		}
	}
	
	/**
	 * Returns the raw, untrimmed text whether or not getInputResult accepted it.
	 */
	public String getNewPassword() {
		return newPasswordField.getText().toString();
	}
	
	/**
	 * getInputResult applies no checks to the old password.
	 */
	public String getOldPassword() {
		return oldPasswordField.getText().toString();
	}
	
	@Override
	protected void onCreate() {
		setOrientation(LinearLayout.VERTICAL);
		
		// OLD PASSWORD
		TextView oldTitle = new TextView(getContext());
		oldTitle.setText(messages[0]);
		oldTitle.setGravity(Gravity.LEFT);
		oldTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// The old password field comes from createPasswordField, while the new and confirm fields
		// use createPasswordFocusEventField. All three get the same false, null and 30 arguments.
		oldPasswordField = 
				PasswordTextCreator.createPasswordField(getContext(), false, null, 30);
		
		// NEW PASSWORD
		TextView newPasswordTitle = new TextView(getContext());
		newPasswordTitle.setText(messages[1]);
		newPasswordTitle.setGravity(Gravity.LEFT);
		newPasswordTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		newPasswordField = 
				PasswordTextCreator.createPasswordFocusEventField(getContext(), false, null, 30);
		
		// CONFIRM PASSWORD
		TextView confirmPasswordTitle = new TextView(getContext());
		confirmPasswordTitle.setText(messages[2]);
		confirmPasswordTitle.setGravity(Gravity.LEFT);
		confirmPasswordTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		confirmPasswordField = 
				PasswordTextCreator.createPasswordFocusEventField(getContext(), false, null, 30);
		confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Log tag and message strings, rebuilt on every editor action.
				String[] arrayOfString1 = new String[3];
				arrayOfString1[0] = "".intern();
				arrayOfString1[1] = "".intern();
				arrayOfString1[2] = "".intern();
				
				
				boolean handled = false;
				
				// A null event is logged as the text "null" with nothing appended; otherwise its
				// key code is appended.
				Logger.debug(arrayOfString1[0], arrayOfString1[1], String.valueOf(event) + (event == null ? "" : event.getKeyCode()));
				
				// Either the IME Done action or an Enter key event submits. Any other action
				// returns false, which leaves the event to default handling.
				if ((actionId == EditorInfo.IME_ACTION_DONE) || 
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Dismissing and then calling onClick with which 0 makes Done act like a
					// dialog button press. Without a dialog nothing is submitted, but the event is
					// still consumed.
					if (dialog != null) {
						Logger.debug(arrayOfString1[0], arrayOfString1[1], arrayOfString1[2]);
						dialog.dismiss();
						onClick.onClick(dialog, 0);
					}
					handled = true;
				}

				return handled;
			}
		});
		
		// Each row is a horizontal layout holding its label and then its field, added to this
		// vertical view in old, new, confirm order.
		LinearLayout oldLayout = new LinearLayout(getContext());
		oldLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(oldLayout);
		oldLayout.addView(oldTitle);
		oldLayout.addView(oldPasswordField);
		
		LinearLayout newLayout = new LinearLayout(getContext());
		newLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(newLayout);
		newLayout.addView(newPasswordTitle);
		newLayout.addView(newPasswordField);
		
		LinearLayout confirmLayout = new LinearLayout(getContext());
		confirmLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(confirmLayout);
		confirmLayout.addView(confirmPasswordTitle);
		confirmLayout.addView(confirmPasswordField);
	}

}
