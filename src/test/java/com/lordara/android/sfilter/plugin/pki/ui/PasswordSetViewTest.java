/*
 * Builds a PasswordSetView inside a plain activity and checks what getInputResult returns for the
 * old, new and confirmation fields. It also checks that the Done action on the confirm field
 * submits through the click listener and closes the dialog. A PasswordTextCreator is installed
 * before the view is built, and every test builds its own view.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;

import com.lordara.android.sfilter.plugin.pki.PasswordTextCreator;

import com.lordara.android.sfilter.core.HttpRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The certificate password change form: its input rules and its submit on the confirm field. */
@RunWith(HttpRunner.class)
public class PasswordSetViewTest {

	/**
	 * The count is kept in an array so the click lambda can change it; each test gets a new array
	 * because each test gets a new instance.
	 */
	private final int[] clicks = { 0 };
	private PasswordSetView view;

	@Before
	public void form() {
		PasswordTextCreator.setCreator(new PasswordTextCreator());
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// With the 8 passed here, a 4-character password fails the size check and an 8-character
		// one passes.
		view = new PasswordSetView(a, (d, which) -> clicks[0]++, 8, true);
	}

	private int input(String newPassword, String confirm) {
		view.newPasswordField.setText(newPassword);
		view.confirmPasswordField.setText(confirm);
		return view.getInputResult();
	}

	@Test
	public void newPasswordRules() {
		// A single space with an empty confirmation still counts as no input.
		assertEquals(PasswordSetView.NO_INPUT, input(" ", ""));
		assertEquals(PasswordSetView.NOTMATCH_INPUT, input("abcd1234", "abcd1235"));
		// Both fields match here, so it is the length rule that rejects the password.
		assertEquals(PasswordSetView.NOTENOUGH_INPUTSIZE, input("ab12", "ab12"));
		// Eight digits pass the length check but fail the character rule.
		assertEquals(PasswordSetView.NOTINCLUDE_CHARACTER, input("12345678", "12345678"));
		assertEquals(PasswordSetView.OK_INPUT, input("abcd1234", "abcd1234"));
		view.oldPasswordField.setText("old-pass1");
		assertEquals("old-pass1", view.getOldPassword());
		assertEquals("abcd1234", view.getNewPassword());
	}

	@Test
	public void doneOnConfirmFieldSubmitsAndResetClears() {
		AlertDialog d = view.createDialog("change");
		d.show();
		input("abcd1234", "abcd1234");
		// Done on the confirm field works like the positive button: the listener runs once and the
		// dialog closes.
		view.confirmPasswordField.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(1, clicks[0]);
		assertFalse(d.isShowing());

		view.reset();
		// After reset the fields are empty again, so the result goes back to NO_INPUT.
		assertEquals(PasswordSetView.NO_INPUT, view.getInputResult());
	}
}
