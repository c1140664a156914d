/*
 * Checks how PasswordTextCreator hooks the secure keypad into NFilterPKIActivity: a field created
 * with true starts NFilterNum, a password request with false starts NFilterChar, and the keypad's
 * result is written back into the field or handed to a callback. Before each test the key URL is
 * set in SHTTPSystemEnv and a new activity is built with the certificate manager service extra.
 * One test removes that key to check that no keypad starts without it.
 */
package com.jalbemex.android.nshc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lordara.android.sfilter.core.HttpRunner;
import com.lordara.android.sfilter.core.SHTTPSystemEnv;
import com.lordara.android.sfilter.plugin.pki.PasswordTextCreator;
import com.melvivio.nfilter.NFilterChar;
import com.melvivio.nfilter.NFilterNum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Password fields of the certificate screens use the secure keypad; its text comes back into the field or callback. */
@RunWith(HttpRunner.class)
public class NFilterPKIActivityTest {

	/**
	 * The value every keypad intent here must carry as its xmlurl extra.
	 */
	private static final String KEY_URL = "http://spb.bank.example/npublickey.xml";

	private NFilterPKIActivity activity;

	@Before
	public void open() {
		SHTTPSystemEnv.setProperty("NFilterE2EKEYURL", KEY_URL);
		activity = Robolectric.buildActivity(NFilterPKIActivity.class,
				new Intent().putExtra("SHTTPLSPService", "CertManager")).setup().get();
	}

	@Test
	public void tappedFieldOpensKeypadAndGetsItsTextSubmitted() {
		// With true the field must open NFilterNum, and the last argument must come back as the
		// len extra, as a string.
		EditText field = PasswordTextCreator.createPasswordField(activity, true, "PIN", 6);
		final int[] action = { -1 };
		// Records the editor action the field fires after its text is filled, so the test can see
		// that a DONE action follows.
		field.setOnEditorActionListener((v, id, e) -> { action[0] = id; return true; });
		activity.setContentView(field);
		field.performClick();

		ShadowActivity.IntentForResult keypad = Shadows.shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(NFilterNum.class.getName(), keypad.intent.getComponent().getClassName());
		assertEquals(2, keypad.requestCode);
		assertEquals("6", keypad.intent.getStringExtra("len"));
		assertEquals(KEY_URL, keypad.intent.getStringExtra("xmlurl"));

		// A RESULT_OK with plaintxt is what fills the field; the main looper is idled so posted
		// work runs before the asserts.
		Shadows.shadowOf(activity).receiveResult(keypad.intent, Activity.RESULT_OK, new Intent().putExtra("plaintxt", "4821"));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4821", field.getText().toString());
		assertEquals(EditorInfo.IME_ACTION_DONE, action[0]);
	}

	@Test
	public void passwordRequestAnswersItsCallbackEvenWhenCancelled() {
		final String[] got = { null };
		// With false the keypad must be NFilterChar; the callback receives the keypad's text.
		PasswordTextCreator.callBackPassword(activity, false, "certificate", 40, p -> got[0] = p);
		ShadowActivity.IntentForResult keypad = Shadows.shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(NFilterChar.class.getName(), keypad.intent.getComponent().getClassName());

		// A cancelled keypad with no data still calls back, with an empty string rather than null.
		Shadows.shadowOf(activity).receiveResult(keypad.intent, Activity.RESULT_CANCELED, null);
		assertEquals("", got[0]);
	}

	@Test
	public void withoutKeyUrlNoKeypadOpensAndAnErrorShows() throws Exception {
		// SHTTPSystemEnv keeps its settings in a private static Properties named props; reflection
		// reaches it to remove the key the setup put there.
		java.lang.reflect.Field props = SHTTPSystemEnv.class.getDeclaredField("props");
		props.setAccessible(true);
		((java.util.Properties) props.get(null)).remove("NFilterE2EKEYURL"); // the app never set it
		EditText field = PasswordTextCreator.createPasswordField(activity, false, null, 40);
		activity.setContentView(field);
		field.performClick();
		// Without the key no activity is started for result, and a dialog is left showing instead.
		assertNull(Shadows.shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
